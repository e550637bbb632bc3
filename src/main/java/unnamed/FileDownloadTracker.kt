/*
 * Runs one media file's download and mirrors its status in the FileSyncController. runWithLock
 * ensures a sync entry exists for mediaFileId. It then runs MediaDownloader with this object as
 * its listener and turns the worker result into a SyncState. While the download runs, onProgress
 * logs progress at a throttled rate and rewrites the entry as IN_PROGRESS. The value it returns
 * tells the downloader whether the given disposable has been disposed. startTimeMillis and
 * lastProgressMillis are state shared between runWithLock and the progress callbacks, so
 * runWithLock must set the start time before any progress arrives.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.WorkerThread
import androidx.work.ListenableWorker
import com.galtetor.core.rewrite.media.model.Media
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.disposables.Disposable
import java.util.concurrent.locks.ReentrantLock

class FileDownloadTracker(
    val context: Context,
    val mediaFileId: String,
    val mediaFile: MediaFile,
    val media: Media,
    val syncRepository: FileSyncController,
    val spaceSaver: SpaceSaverManager,
    val mediaRepository: AlbumRepository4,
    val fileSyncApi: FileServiceClient,
    val disposable: Disposable
) : DownloadListener {
    /**
     * This is set just before the download begins, and every speed figure is measured from it.
     */
    var startTimeMillis: Long = 0
    /**
     * This records the last time a progress line was logged. It limits those lines to one per 500
     * ms.
     */
    var lastProgressMillis: Long = 0
    override fun onProgress(mediaFileId: String, mediaType: MediaType2, bytesCurrent: Long, bytesTotal: Long): Boolean {
        updateProgress(mediaFileId, bytesCurrent, bytesTotal)
        return disposable.isDisposed
    }

    override fun onAlreadyPresent(mediaFileId: String, mediaType: MediaType2) {
        // The file is marked SYNCED only when the cached copies verify. Otherwise its state is
        // left as it was.
        if (MediaFileCache.verifyAllFiles(context, mediaFile)) {
            updateSyncState(SyncState.SYNCED)
        }
    }

    /**
     * A new entry starts IN_PROGRESS with one member per media item, and each member starts with
     * an empty transferId.
     */
    fun buildEntry(mediaFile: MediaFile): FileSyncModel {
        return FileSyncModel(
            id = mediaFileId,
            action = SyncAction.DOWNLOAD,
            state = SyncState.IN_PROGRESS,
            vaultType = mediaFile.vaultType,
            mediaList = mediaFile.mediaList.map {
                buildMember(it)
            }
        )
    }

    fun buildMember(it: Media): InternalMediaSync {
        // This file name is the key updateProgress uses to find the member again.
        val mediaId = it.buildFileName(mediaFileId)
        return InternalMediaSync(
            mediaId = mediaId,
            transferId = ""
        )
    }

    @WorkerThread
    fun runWithLock(lock: ReentrantLock) {
        lock.runLocked({
            // An existing entry is reused rather than rebuilt, so entries from earlier runs keep
            // their members.
            val file = syncRepository.getInternalFile(mediaFileId) ?: buildEntry(mediaFile)
            syncRepository.addInternalFile(file)
            Logger2.ErrorLogger.log("Done creating entry for $mediaFileId")

            startTimeMillis = System.currentTimeMillis()
            val result = MediaDownloader(
                context,
                mediaFileId,
                media.type,
                media.dataSize,
                media.localHash,
                mediaFile.isLegacyMigrated,
                fileSyncApi,
                mediaRepository,
                this,
                spaceSaver
            ).downloadWithLock(lock)

            // Success maps to SYNCED, retry maps to CANT_SYNC, and failure or any other result
            // maps to SYNC_ERROR.
            val syncState = when (result) {
                ListenableWorker.Result.success() -> SyncState.SYNCED
                ListenableWorker.Result.retry() -> SyncState.CANT_SYNC
                else -> SyncState.SYNC_ERROR
            }
            updateSyncState(syncState)
        })
    }

    /**
     * If the entry no longer exists, nothing is written.
     */
    fun updateSyncState(newSyncState: SyncState) {
        syncRepository.getInternalFile(mediaFileId)?.copy(
            state = newSyncState
        )?.let {
            syncRepository.addInternalFile(it)
        }
    }

    @SuppressLint("TimberArgCount")
    fun updateProgress(mediaFileId: String, bytesCurrent: Long, bytesTotal: Long) {
        val now = System.currentTimeMillis()
        // On the first call lastProgressMillis is 0, so the line is always logged. After that,
        // callbacks at 0, 300 and 600 ms log only at 0 and 600.
        if (now - lastProgressMillis > 500) {
            // This produces current/total:remaining:percent. For example, 250 of 1000 bytes gives
            // "250/1000:750:25%".
            val progress = "$bytesCurrent/$bytesTotal:${(bytesTotal - bytesCurrent)}:${(bytesCurrent.toDouble() / bytesTotal * 100.0).toInt() }%"
            // Bytes per millisecond equals kB per second, and the factor 0.9765 (1000/1024)
            // converts that to KiB per second. For example, 2048 bytes in 1000 ms gives about 2.0.
            val speed = "${bytesCurrent.toDouble() / (now - startTimeMillis) * 0.9765}"
            Logger2.ErrorLogger.log("$mediaFileId ${media.type} download update: $progress, speed: $speed kB/s")
            lastProgressMillis = now
        }
        // The completion line is logged whenever current equals total, whatever the throttle says.
        if (bytesCurrent == bytesTotal) {
            // Calculate the speed in kB/s
            val speed = "${bytesCurrent.toDouble() / (now - startTimeMillis) * 0.9765}"
            Logger2.ErrorLogger.log("$mediaFileId ${media.type} download finished in ${now - startTimeMillis} ms. Speed: $speed kB/s")
        }
        // The matching member is moved to the end of the list and the entry is saved as
        // IN_PROGRESS. first throws if no member has this media's file name.
        syncRepository.getInternalFile(mediaFileId)?.let { entry ->
                val progress = entry.mediaList.first { it.mediaId == media.buildFileName(mediaFileId) }.copy(
                )
                val updatedProgress = entry.mediaList.filter { it.mediaId != progress.mediaId }.toMutableList().apply { add(progress) }
                syncRepository.addInternalFile(entry.copy(state = SyncState.IN_PROGRESS, mediaList = updatedProgress))
        }
    }
}
