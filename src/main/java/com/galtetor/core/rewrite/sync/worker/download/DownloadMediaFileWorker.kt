/*
 * Downloads the media of one file: input arrays describe each item, original types are fetched
 * under a per-file lock, and the other types are queued as low-priority mipmap image loads.
 * loadInputs must run first; it fills localMediaList and pendingMediaList and marks the file
 * IN_PROGRESS. During downloads this class is the DownloadListener handed to each MediaDownloader,
 * so onProgress and onAlreadyPresent write sync states. After every original succeeds, the file
 * may be marked deleted in the repository, its space-saver access time is updated, and the summed
 * sizes go to the usage tracker.
 */
package com.galtetor.core.rewrite.sync.worker.download

import android.content.Context
import androidx.work.WorkerParameters
import com.galtetor.core.rewrite.sync.worker.common.SyncWorker
import unnamed.DocumentStore
import unnamed.DownloadListener
import unnamed.ImageLoader
import unnamed.ImageOptions
import unnamed.Logger2
import unnamed.MediaFileCache
import unnamed.MediaSyncManager
import unnamed.MediaSyncMetadata
import unnamed.MediaType2
import unnamed.MediaDownloader
import unnamed.Mipmap
import com.bumptech.glide.Priority
import unnamed.SyncState
import unnamed.isOriginalType
import unnamed.runLocked

internal class DownloadMediaFileWorker(context: Context, workerParams: WorkerParameters) :
    SyncWorker(context, workerParams),
    DownloadListener {
    private val mediaTypeCounts = mutableMapOf<MediaType2, Int>()
    /**
     * Original-type items, downloaded under the lock; pendingMediaList holds the other types,
     * which are loaded as mipmaps.
     */
    private val localMediaList = mutableListOf<MediaSyncMetadata>()
    private val pendingMediaList = mutableListOf<MediaSyncMetadata>()

    private var makeLocal = false
    private var originalMediaType = MediaType2.PHOTO

    private fun loadInputs(): Boolean {
        val data = inputData

        val input = "Download original input data: $data"

        log(input)

        // media_count sets the expected length of every input array; a missing key reads as 0 and
        // fails here.
        val size = data.getInt("media_count", 0)
        if (size < 1) {
            log("No media input to download for $size")
            return false
        }

        // Each array must exist and have exactly media_count entries, otherwise loading fails; for
        // example media_count 2 with three hashes returns false.
        val types =
            data.getStringArray("media_types")?.takeIf { it.size == size }
                ?: return false
        val mediaSizes =
            data.getLongArray("media_sizes")?.takeIf { it.size == size }
                ?: return false
        val mediaHashes =
            data.getStringArray("media_hashes")?.takeIf { it.size == size }
                ?: return false
        val isLegacyMigrated = data.getBoolean("is_legacy_migrated", false)

        // Item i takes types[i], mediaSizes[i] and mediaHashes[i], while one is_legacy_migrated
        // flag applies to all items. An unknown type name makes valueOf throw, which is not caught
        // here.
        for (i in 0 until size) {
            val fileSize = mediaSizes[i]
            MediaSyncMetadata(
                mediaType = MediaType2.valueOf(types[i]),
                mediaSize = fileSize,
                mediaHash = mediaHashes[i],
                localFileSize = fileSize,
                isLegacyMigrated = isLegacyMigrated,
            ).also {
                if (it.mediaType.isOriginalType()) {
                    localMediaList.add(it)
                } else {
                    pendingMediaList.add(it)
                }
            }
        }

        if (localMediaList.isEmpty() && pendingMediaList.isEmpty()) {
            return false
        }

        // The file must already have a sync status record; the IN_PROGRESS write below only
        // happens once it is found.
        syncStatus.getInternalFile(mediaFileId) ?: return false

        syncStatus.updateSyncState(mediaFileId, SyncState.IN_PROGRESS)

        makeLocal = data.getBoolean("make_local", false)
        // A missing or unknown original_media name falls back to PHOTO instead of throwing.
        originalMediaType =
            runCatching {
                data.getString("original_media")?.let { MediaType2.valueOf(it) }
            }.getOrNull() ?: MediaType2.PHOTO
        return true
    }

    private fun hasAllLocalFiles(): Boolean {
        // With no original items there is nothing to check, so the file counts as complete.
        if (localMediaList.isNullOrEmpty()) {
            return true
        }
        localMediaList.forEach { fileSize ->
            if (!MediaFileCache.isFileComplete(
                    applicationContext,
                    mediaFileId,
                    fileSize.mediaType,
                    fileSize.mediaSize,
                    fileSize.isLegacyMigrated,
                )
            ) {
                return false
            }
        }
        return true
    }

    override fun onProgress(
        mediaFileId: String,
        mediaType: MediaType2,
        bytesDownloaded: Long,
        bytesTotal: Long,
    ): Boolean {
        reportDownloadProgress(mediaFileId, mediaType, bytesDownloaded, bytesTotal)
        return isStopped
    }

    private fun reportDownloadProgress(
        mediaFileId: String,
        mediaType: MediaType2,
        bytesDownloaded: Long,
        bytesTotal: Long,
    ) {
        // Percentage from the byte counts: 250 of 1000 bytes gives 25 and the status string
        // 250/1000:750:25%. A zero total makes the division NaN or Infinity, which toInt turns
        // into 0 or Int.MAX_VALUE.
        val progress = ((bytesDownloaded.toDouble() / bytesTotal) * 100).toInt()
        val status =
            """$bytesDownloaded/$bytesTotal:${bytesTotal - bytesDownloaded}:$progress%"""

        Logger2.log("$mediaFileId $mediaType download update: $status")

        // if we stop the worker in the middle of downloads, we mark the whole file as an error
        val status2Update = if (isStopped) SyncState.SYNC_ERROR else SyncState.IN_PROGRESS

        // skip an update whose progress is below the stored value while the state is unchanged
        val record = syncStatus.getInternalFile(mediaFileId)
        val oldState = record?.state

        synchronized(mediaTypeCounts) {
            val localProgress = mediaTypeCounts[mediaType] ?: 0
            // An update is dropped only if the worker is running, the record exists with the state
            // about to be written, and the new percentage is below the counter for this type;
            // otherwise the counter grows by one and the state is written.
            if (!isStopped && progress < localProgress && oldState != null && oldState == status2Update) {
                return
            }
            mediaTypeCounts[mediaType] = localProgress + 1
        }

        syncStatus.updateSyncState(mediaFileId, status2Update)
    }

    override fun onAlreadyPresent(
        mediaFileId: String,
        mediaType: MediaType2,
    ) {
        log("Media $mediaType for $mediaFileId already present")
        // A skipped download still finishes the file when every original item is verified complete
        // in the cache.
        if (hasAllLocalFiles()) {
            syncStatus.updateSyncState(mediaFileId, SyncState.SYNCED)
        } else {
            syncStatus.updateSyncState(mediaFileId, SyncState.IN_PROGRESS)
        }
    }

    override fun performSync(): Result {
        // Any input failure marks the file CANT_SYNC before failing the job.
        if (!loadInputs()) {
            log("Download dependencies initialization failed")
            syncStatus.updateSyncState(mediaFileId, SyncState.CANT_SYNC)
            return Result.failure()
        }
        log("Download dependencies initialized. Proceeding with download of $mediaFileId")

        // The same lock goes to each downloader. Once the block ends, the release callback frees
        // it through MediaSyncManager when no other caller waits on it.
        val lock = MediaSyncManager.getLock(mediaFileId)
        // Sum of the original items' sizes, added before each download; for example items of 1000
        // and 500 bytes give 1500, which goes to the usage tracker on success.
        var downloadedBytes = 0L

        val context = lock.runLocked({
            for (media in localMediaList) {
                downloadedBytes += media.mediaSize
                val downloader =
                    MediaDownloader(
                        applicationContext,
                        mediaFileId,
                        media.mediaType,
                        media.mediaSize,
                        media.mediaHash,
                        media.isLegacyMigrated,
                        files,
                        mediaRepo,
                        this,
                        cloud,
                    )

                val status = downloader.downloadWithLock(lock)
                // State mapping: success with originals still incomplete gives IN_PROGRESS,
                // success with all complete gives SYNCED, retry gives CANT_SYNC and any other
                // result gives SYNC_ERROR.
                syncStatus.updateSyncState(
                    mediaFileId,
                    if (status == Result.success() && !hasAllLocalFiles()) {
                        SyncState.IN_PROGRESS
                    } else if (status == Result.success() && hasAllLocalFiles()) {
                        SyncState.SYNCED
                    } else if (status == Result.retry()) {
                        SyncState.CANT_SYNC
                    } else {
                        SyncState.SYNC_ERROR
                    },
                )
                // The first retry or failure ends the loop, so later original items are not
                // attempted in this run.
                if (status == Result.retry()) {
                    return@runLocked Result.retry()
                }
                if (status == Result.failure()) {
                    return@runLocked Result.failure()
                }
            }
            return@runLocked Result.success()
        }, {
            if (!lock.hasQueuedThreads()) {
                MediaSyncManager.releaseLock(mediaFileId)
            }
        })

        // Mipmap loading runs whatever the download result was, and runCatching keeps its errors
        // from changing the returned Result.
        runCatching {
            val mipmaps =
                pendingMediaList.filterNot {
                    MediaFileCache.verifyFile(
                        applicationContext, mediaFileId,
                        it.mediaType,
                        it.mediaSize,
                        it.mediaHash,
                        it.isLegacyMigrated,
                    )
                }.map {
                    val mediaId = mediaFileId
                    val mipmapOriginalMediaType = originalMediaType
                    val mediaSize = it.mediaSize
                    val mediaHash = it.mediaHash
                    val type = it.mediaType
                    val isRemote = true
                    val isLegacyMigrated = it.isLegacyMigrated

                    Mipmap(
                        mediaFileId = mediaId,
                        mipmapMediaType = type,
                        originalMediaType = mipmapOriginalMediaType,
                        mediaSize = mediaSize,
                        mediaHash = mediaHash,
                        isBackedUp = isRemote,
                        isLegacyMigrated = isLegacyMigrated,
                    )
                }

            // Each request is submitted at low priority with the mipmap disk-cache strategy and is
            // not awaited.
            mipmaps.forEach {
                ImageLoader.with(applicationContext)
                    .load(it)
                    .priority(Priority.LOW)
                    .diskCacheStrategy(ImageOptions.MIPMAP_STRATEGY)
                    .submit()
            }
        }

        // Post-download steps run only when every original item succeeded, which includes the case
        // of no original items at all.
        if (context == Result.success()) {
            if (makeLocal) {
                log("Changing media file $mediaFileId to local only")
                mediaRepo.markMediaDeleted(mediaFileId)
            }
            if (cloud.isSpaceSaverEnabled()) {
                cloud.updateLastAccess(mediaFileId, false, DocumentStore.currentTimeIn())
            }
            usage.setBytesLimit(downloadedBytes)
        }
        return context
    }
}
