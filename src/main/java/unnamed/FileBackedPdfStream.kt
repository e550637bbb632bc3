/*
 * Adapts a local file to the Radaee PDF library's read-only PDFStream interface, backed by a
 * RandomAccessFile. open() must be called before reading. Until then, and after close(), every
 * read method sees a null file and returns 0 or does nothing. Errors are logged through
 * ErrorLogger and turned into 0 rather than thrown, except in write, which always throws.
 */
package unnamed

import com.radaee.pdf.Document

import java.io.Closeable
import java.io.RandomAccessFile

class FileBackedPdfStream(val filePath: String) : Document.PDFStream, Closeable {
    private var file: RandomAccessFile? = null

    fun open(): Boolean {
        try {
            file = RandomAccessFile(filePath, "r")
        } catch (exception: Exception) {
            ErrorLogger.error(exception, "open error $filePath")
            return false
        }

        return true
    }

    override fun close() {
        // Errors while closing are ignored; the file is released either way.
        try {
            file?.close()
        } catch (exception: Throwable) {}

        file = null
    }

    /**
     * Releases the file if the stream is dropped without close(). Calling close() twice does no
     * harm, since file is set to null after the first call.
     */
    protected fun finalize() {
        this.close()
    }

    override fun get_size(): Int {
        return try {
            val size: Int = file?.length()?.toInt() ?: -1
            if (size < 0) 0
            else size
        } catch (exception: Exception) {
            ErrorLogger.error(exception, "get_size error: $filePath")
            0
        }
    }

    override fun read(data: ByteArray?): Int {
        return try {
            val size = file?.read(data) ?: -1
            // RandomAccessFile.read returns -1 at end of file, and a null file also yields -1
            // here; both are reported as 0 bytes read.
            if (size < 0) 0
            else size
        } catch (exception: Exception) {
            ErrorLogger.error(exception, "read error: $filePath")
            0
        }
    }

    override fun seek(pos: Int) {
        try {
            file?.seek(pos.toLong())
        } catch (exception: Exception) {
            ErrorLogger.error(exception, "seek error: $filePath")
        }
    }

    override fun tell(): Int {
        return try {
            val position = file?.filePointer?.toInt() ?: 0
            if (position < 0) 0
            else position
        } catch (exception: Exception) {
            ErrorLogger.error(exception, "tell error: $filePath")
            0
        }
    }

    override fun write(data: ByteArray): Int {
        throw UnsupportedOperationException("$filePath is opened using read only")
    }

    override fun writeable(): Boolean {
        return false
    }
}
