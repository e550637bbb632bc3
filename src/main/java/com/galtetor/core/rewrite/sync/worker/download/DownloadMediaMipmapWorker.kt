/*
 * Loads only the non-original (mipmap) media of one file into the image cache. loadInputs reads
 * the same count, type, size and hash arrays as the full download worker, keeps the items whose
 * type is not an original type, and records original_media with a PHOTO fallback. performSync then
 * submits a low-priority image load for each kept item whose cached copy fails verification.
 */
package com.galtetor.core.rewrite.sync.worker.download

import android.content.Context
import androidx.work.WorkerParameters
import com.galtetor.core.rewrite.sync.worker.common.SyncWorker
import unnamed.ImageLoader
import unnamed.ImageOptions
import unnamed.MediaFileCache
import unnamed.MediaSyncMetadata
import unnamed.MediaType2
import unnamed.Mipmap
import com.bumptech.glide.Priority
import unnamed.isOriginalType

internal class DownloadMediaMipmapWorker(context: Context, workerParams: WorkerParameters) : SyncWorker(context, workerParams) {

  private var originalMediaType: MediaType2? = null
  private val mipmapMediaList = mutableListOf<MediaSyncMetadata>()

  private fun loadInputs(): Boolean {
    val data = inputData
    log("Download original input data: $data")
    val size = data.getInt("media_count", 0)
    // A missing media_count reads as 0 and fails loading.
    if (size < 1) {
      log("No media input to download for $size")
      return false
    }

    val types = data.getStringArray("media_types")?.takeIf { it.size == size } ?: return false
    val mediaSizes = data.getLongArray("media_sizes")?.takeIf { it.size == size } ?: return false
    val mediaHashes = data.getStringArray("media_hashes")?.takeIf { it.size == size } ?: return false
    val isLegacyMigrated = data.getBoolean("is_legacy_migrated", false)

    // A missing or unknown original_media name becomes PHOTO instead of throwing.
    originalMediaType = runCatching { data.getString("original_media")?.let { MediaType2.valueOf(it) } }.getOrNull() ?: MediaType2.PHOTO

    for (i in 0 until size) {
      val fileSize = mediaSizes[i]
      MediaSyncMetadata(mediaType = MediaType2.valueOf(types[i]),
                        mediaSize = fileSize,
                        mediaHash = mediaHashes[i],
                        localFileSize = fileSize,
                        isLegacyMigrated = isLegacyMigrated).also { if (!it.mediaType.isOriginalType()) mipmapMediaList.add(it) }
    }
    // Returns false when every item was an original type, so the job fails with nothing to load.
    return mipmapMediaList.isNotEmpty()
  }

  override fun performSync(): Result {

    if (!loadInputs()) {
      log("Download mipmap dependencies initialization failed")
      return Result.failure()
    }

    log("Download mipmap dependencies initialized preview and thumbnail for $mediaFileId")
    // Errors while building or submitting the loads are swallowed, and the job reports success
    // without waiting for them; no sync state is written here.
    runCatching {

      mipmapMediaList.filterNot { it.mediaType.isOriginalType() }.filterNot { MediaFileCache.verifyFile(applicationContext, mediaFileId, it.mediaType, it.mediaSize, it.mediaHash, it.isLegacyMigrated) }
        .map {
          Mipmap(mediaFileId = mediaFileId,
                 mipmapMediaType = it.mediaType,
                 originalMediaType = originalMediaType ?: MediaType2.PHOTO,
                 mediaSize = it.mediaSize,
                 mediaHash = it.mediaHash,
                 isBackedUp = true,
                 isLegacyMigrated = it.isLegacyMigrated)
        }.forEach { ImageLoader.with(applicationContext).load(it).priority(Priority.LOW).diskCacheStrategy(ImageOptions.MIPMAP_STRATEGY).submit() }
    }

    return Result.success()
  }
}
