/*
 * Reads a video file for ExoPlayer through an EncryptedFileInputStream that StreamFactory builds
 * from a RandomAccessFile and App.key. The Factory makes a fresh source for each request. open
 * seeks the stream and works out how many bytes remain, read counts them down to end of input, and
 * close drops the stream.
 */
package com.galtetor.app.media.videoplayer

import android.net.Uri
import com.google.android.exoplayer2.C
import com.galtetor.app.App
import java.io.IOException
import java.io.RandomAccessFile
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import unnamed.EncryptedFileInputStream
import unnamed.StreamFactory
import com.google.android.exoplayer2.upstream.TransferListener

/**
 * DataSource exposed to support the encrypted video file handling for [ExoPlayer].
 */
class VideoFileDataSource constructor(private val uri: Uri) : DataSource {
    private var bytesRemaining: Long = 0
    private var stream: EncryptedFileInputStream? = null

    companion object Factory {
        fun createFactory(sourceUri: Uri): DataSource.Factory {
            // Each created source is bound to the same URI, but open reads the path from each
            // DataSpec.
            return DataSource.Factory {
                VideoFileDataSource(sourceUri)
            }
        }
    }

    override fun close() {
        try {
            stream?.close()
        } finally {
            // The field is nulled even if close throws, so a later read fails with an IOException
            // and a repeat close does nothing.
            stream = null
        }
    }

    override fun getUri(): Uri {
        return uri
    }

    override fun addTransferListener(transferListener: TransferListener) {}

    @Throws(IOException::class)
    override fun open(dataSpec: DataSpec): Long {
        val path = dataSpec.uri.path
        val decryptedStream = RandomAccessFile(path, "r")

        val key = App.key
        stream = try {
            StreamFactory.wrapRandomAccess(decryptedStream, key)
        } catch (e: Throwable) {
            decryptedStream.close()
            throw e
        }
        stream?.seek(dataSpec.position)
        // An unset length means reading to the end. For example, a 10,000-byte file opened at
        // position 4,000 gives 6,000.
        bytesRemaining = if (dataSpec.length == C.LENGTH_UNSET.toLong()) {
            decryptedStream.length() - dataSpec.position
        } else {
            dataSpec.length
        }

        return bytesRemaining
    }

    @Throws(IOException::class)
    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        if (bytesRemaining == 0L) {
            return C.RESULT_END_OF_INPUT
        }

        val decryptedStream = stream ?: throw IOException("Unable to read from video file")

        // Each read is capped by the bytes remaining. With 100 left and a 4,096-byte request, only
        // 100 are asked for. A result of -1 or 0 leaves the count unchanged.
        val bytesRead = decryptedStream.read(buffer, offset, Math.min(bytesRemaining, readLength.toLong()).toInt())
        if (bytesRead > 0) {
            bytesRemaining -= bytesRead.toLong()
        }

        return bytesRead
    }
}
