/*
 * Adapts an encrypted file to the PDF library's read-only Document.PDFStream. The companion's
 * async factories defer work to subscription, then initialize PdfSdk and open the file with
 * App.key. Reads and seeks go to the EncryptedFileInputStream, and IO failures are logged rather
 * than thrown.
 */
package unnamed

import com.galtetor.app.App
import com.radaee.pdf.Document
import io.reactivex.Single
import java.io.File
import java.io.IOException

class MediaPdfStream: Document.PDFStream {
    @Throws(IOException::class)
    private constructor(media: DownloadTask) : super() {
        // Throws NullPointerException when the task has no ORIGINAL file.
        stream = StreamFactory.openRandomAccess(media.getFileFor(FileKind.ORIGINAL)!!, App.key)
    }

    @Throws(IOException::class)
    private constructor(file: File) {
        stream = StreamFactory.openRandomAccess(file, App.key)
    }

    private val stream: EncryptedFileInputStream

    fun close() {
        StreamCloser.close(stream)
    }

    fun finalize() {
        close()
    }

    override fun get_size(): Int {
        return stream.position.toInt()
    }

    override fun read(bytes: ByteArray): Int {
        try {
            val read = stream.read(bytes)
            // End of stream (-1) is reported as 0 bytes, the same value a failed read returns.
            return if (read < 0) 0 else read
        } catch (e: IOException) {
            Logger2.errorLogger.log(e, "Unable to read")
        }

        return 0
    }

    override fun seek(i: Int) {
        try {
            stream.seek(i.toLong())
        } catch (e: IOException) {
            Logger2.errorLogger.log(e, "Unable to seek")
        }
    }

    override fun tell(): Int {
        return stream.currentPosition.toInt()
    }

    /**
     * Writes are ignored and report 0 bytes, matching writeable returning false.
     */
    override fun write(bytes: ByteArray): Int {
        return 0
    }

    override fun writeable(): Boolean {
        return false
    }

    companion object {
        @Throws(IOException::class)
        private fun openMedia(l: DownloadTask): Document.PDFStream {
            PdfSdk.initialize(App.instance)
            return MediaPdfStream(l)
        }

        @Throws(IOException::class)
        private fun openFile(file: File): Document.PDFStream {
            PdfSdk.initialize(App.instance)
            return MediaPdfStream(file)
        }

        fun fromMediaAsync(media: DownloadTask): Single<Document.PDFStream> {
            return Single.fromCallable { openMedia(media) }
        }

        fun fromFileAsync(file: File): Single<Document.PDFStream> {
            return Single.fromCallable { openFile(file) }
        }
    }
}
