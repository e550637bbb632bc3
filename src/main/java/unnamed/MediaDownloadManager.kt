/*
 * Declares download operations on MediaFile values. It covers queueing and cancelling, start,
 * pause and stop controls, and a download policy and byte limit. It also covers a Flowable of
 * SyncQueueStatus for progress and Rx results for enqueueing, missing-media downloads and original
 * deletion.
 */
package unnamed

import android.net.Uri
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

interface MediaDownloadManager {
    fun getMediaUri(mediaFile: MediaFile): Uri

    fun queueOriginalDownload(mediaFile: MediaFile, makeLocal: Boolean = false)

    fun enqueueMediaFiles(files: Collection<MediaFile>): Single<String>

    fun cancelMediaDownload(mediaFileId: String)

    fun observeProgress(): Flowable<SyncQueueStatus>

    fun pause()
    fun start()
    fun stop()
    fun clearQueue()

    fun setDownloadPolicy(type: SyncAction)
    fun setBytesLimit(bytes: Long)

    fun deleteOriginalFile(mediaFile: MediaFile): Completable

    fun downloadMissingMedia(skipSpaceSaverCheck: Boolean = false, makeLocal: Boolean = false): Single<Int>

    fun getBytesRemaining(): Long
}
