/*
 * Supplies media3 data sources for a media file: a local video is read through RandomAccessFile,
 * and otherwise playback streams over OkHttp. createFactory checks the file once, when the factory
 * is built, and each factory it returns yields only that one kind of source. The local source
 * seeks to the requested position in open, counts the bytes still owed in bytesRemaining, and
 * reports end of input when that count reaches zero. The streaming client is built lazily on first
 * use, blocking on the account manifest to create the signing credentials.
 */
package unnamed

import android.net.Uri
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.datasource.okhttp.OkHttpDataSource

import com.galtetor.app.App
import com.galtetor.core.rewrite.media.model.Media
import com.galtetor.core.rewrite.media.model.MediaFile

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

import okhttp3.OkHttpClient

/**
 * Enables playing local files or streaming
 */
@OptIn(UnstableApi::class)
class MediaFileDataSource(
    private val mediaFile: MediaFile,
    private val videoFile: File,
    private val fallbackUri: Uri
) : DataSource {
    private var mediaId: String? = null
    private var media: Media? = null
    private lateinit var randomAccessFile: RandomAccessFile
    private var bytesRemaining: Long = 0

    /**
     * Transfer listeners are ignored, so local reads report no transfer events.
     */
    override fun addTransferListener(transferListener: TransferListener) = Unit

    override fun open(dataSpec: DataSpec): Long {
        mediaId = mediaFile.id
        // open fails with IOException when there is no original media, before the file is opened.
        val media = mediaFile.getOriginalMedia() ?: throw IOException("Missing original media for ${mediaFile.id}")
        this.media = media
        randomAccessFile = RandomAccessFile(videoFile, "r")
        randomAccessFile.seek(dataSpec.position)
        // With an unset length, the rest of the file is served: a 1000-byte file opened at
        // position 200 gives 800.
        bytesRemaining = if (dataSpec.length == C.LENGTH_UNSET.toLong()) {
            randomAccessFile.length() - dataSpec.position
        } else {
            dataSpec.length
        }
        return bytesRemaining
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        return when {
            bytesRemaining == 0L -> C.RESULT_END_OF_INPUT
            else -> randomAccessFile.read(buffer, offset, Math.min(bytesRemaining, length.toLong()).toInt()).apply {
                if (this > 0) {
                    bytesRemaining -= this
                }
            }
        }
    }

    /**
     * The fallback Uri is reported even while a local file is being read.
     */
    override fun getUri(): Uri = fallbackUri

    /**
     * randomAccessFile is assigned only in open, so close does nothing when open did not reach it.
     */
    override fun close() {
        if (this::randomAccessFile.isInitialized) {
            randomAccessFile.close()
        }
    }

    companion object {
        private val vaultLog = Logger2.tag("VAULT")

        /**
         * blockingGet runs on whichever thread first needs the streaming client.
         */
        private val httpClient: OkHttpClient by lazy {
            App.accountStore.manifestRepository().manifestV2Single().blockingGet().createAccountAuth().run {
                App.httpClient.newBuilder()
                    .addInterceptor(UserAgentInterceptor())
                    .addInterceptor(SigningInterceptor(this))
                    .build()
            }
        }

        fun createFactory(mediaFile: MediaFile, videoFile: File, fallbackUri: Uri): DataSource.Factory =
            if (videoFile.exists() && videoFile.isFile) {
                vaultLog.e("Video for ${mediaFile.id} exists ${videoFile.path}")
                DataSource.Factory { createDataSource(mediaFile, videoFile, fallbackUri) }
            } else {
                vaultLog.e("Video for ${mediaFile.id} will stream $fallbackUri")
                // Every streamed source comes from a new OkHttpDataSource.Factory, and all of them
                // share the one lazy client.
                DataSource.Factory { createOkHttpFactory() }
            }

        private fun createDataSource(mediaFile: MediaFile, videoFile: File, fallbackUri: Uri): DataSource =
            MediaFileDataSource(mediaFile, videoFile, fallbackUri)

        private fun createOkHttpFactory(): DataSource =
            OkHttpDataSource.Factory { request ->
                httpClient.newCall(request)
            }.createDataSource()
    }
}
