/*
 * Makes sure each media record in the primary manifest, and then in the FAKE manifest, has both a
 * thumbnail and a preview mipmap on disk. For a record missing either one, synced and syncable
 * images, videos and GIFs are fetched from the server through downloadResolution. When the server
 * answers 404, that method falls back to generating the mipmap from the original file. Other
 * records are generated locally. A download error other than a 404 ends the run with a retry
 * result. Records that already have both mipmaps are skipped, so a rerun only handles what is
 * still missing.
 */
package com.galtetor.app.migration.rewrite.worker

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.galtetor.core.manifests.io.Response404Exception
import java.io.FileNotFoundException
import unnamed.ManifestType
import unnamed.MediaRecord as Photo
import unnamed.MimeTypes
import unnamed.StorageManifest
import unnamed.ThumbnailType
import unnamed.addTags

class RewriteDownloadMipmapWorker(
    context: Context,
    workerParams: WorkerParameters
) : BaseRewriteMigrationLegacyWorker(context, workerParams) {

    companion object {
        /**
         * Builds a one-time request that WorkManager only starts while a network connection is
         * available. Because input is Data.EMPTY, the spread adds no entries, so the input data
         * holds only the test flag.
         */
        fun createRequest(isTesting: Boolean): OneTimeWorkRequest {
            val tags = arrayOf("name:mipmap download")
            val input = Data.EMPTY
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val inputData = workDataOf(
                "REWRITE_MIGRATION_WORKER_TEST_ONLY" to isTesting,
                *input.keyValueMap.map { it.key to it.value }.toTypedArray()
            )
            return OneTimeWorkRequest.Builder(RewriteDownloadMipmapWorker::class.java)
                .setInputData(inputData)
                .setConstraints(constraints)
                .addTags("REWRITE_MIGRATION_WORKER_TAG", *tags)
                .build()
        }
    }

    /**
     * The primary manifest is handled first. If it gives any result other than success, that
     * result is returned at once and the FAKE manifest is not touched in this run.
     */
    @SuppressLint("CheckResult")
    override fun runMigration(isTesting: Boolean): Result {
        logMessage("Downloading mipmaps for primary manifest")
        val primaryResult = downloadMipmaps(ManifestType.PRIMARY.id)
        if (primaryResult != Result.success()) {
            logMessage("Failed to download primary manifest mipmaps. $primaryResult")
            return primaryResult
        }

        logMessage("Downloaded mipmaps for primary manifest")
        logMessage("Downloading mipmaps for secondary manifest")
        val secondaryResult = downloadMipmaps(ManifestType.FAKE.id)
        if (secondaryResult != Result.success()) {
            logMessage("Failed to download secondary manifest mipmaps. $secondaryResult")
            return secondaryResult
        }

        logMessage("Downloaded mipmaps for secondary manifest")
        logMessage("Finished downloading mipmaps for all manifests")
        return Result.success()
    }

    /**
     * Walks the manifest's records in order. It returns retry as soon as the worker is stopped or
     * a preview or thumbnail download fails, and returns success after the last record.
     */
    @SuppressLint("CheckResult")
    fun downloadMipmaps(manifestId: String): Result {
        val items = clientState.loadFileRecords(manifestId)
        items.forEachIndexed { index, item ->
            if (isStopped) return Result.retry()

            // If reading the first blob throws or yields null, the record is skipped without being
            // logged.
            val blob = runCatching {
                val isManifestItem = item.state is StorageManifest
                item.getFirstBlobRecord()
            }.getOrNull() ?: return@forEachIndexed

            val hasThumbnail = blob.getOrCreateMipmap().exists2(ThumbnailType.THUMBNAIL)
            val hasPreview = blob.getOrCreateMipmap().exists2(ThumbnailType.PREVIEW)
            // Only records lacking at least one of the two sizes are handled, and of those only
            // images, videos and GIFs. Other types are left as they are.
            if (!hasThumbnail || !hasPreview) {
                if (MimeTypes.isImage(blob.mimetype) ||
                    MimeTypes.isVideo(blob.mimetype) ||
                    MimeTypes.isGif(blob.mimetype)) {

                    // Unsynced or non-syncable blobs are generated on the device. blockingFirst
                    // waits for the first emission, so each mipmap is generated before the next
                    // step, and a generation error is thrown from here.
                    if (item.isSynced() && blob.syncable) {
                        logMessage("Fetching mipmaps for ${blob.id} ${index + 1} of ${items.size}")
                        // Both sizes are requested even if one already exists; downloadResolution
                        // returns null for a size that ends up on disk.
                        val cachePreviewError = downloadResolution(blob, ThumbnailType.PREVIEW)
                        if (cachePreviewError is Exception) {
                            logMessage("Failed getting preview for ${blob.id}, will retry.")
                            logMessage("Preview ${blob.id} download/generation error. $cachePreviewError")
                            return Result.retry()
                        }
                        val cacheThumbError = downloadResolution(blob, ThumbnailType.THUMBNAIL)
                        if (cacheThumbError is Exception) {
                            logMessage("Failed getting thumbnail for ${blob.id}, will retry.")
                            logMessage("Thumbnail ${blob.id} download/generation error. $cacheThumbError")
                            return Result.retry()
                        }
                    } else {
                        logMessage("Generating mipmaps for local only ${blob.id} ${index + 1} of ${items.size}")
                        blob.getOrCreateMipmap().ensureGenerated(ThumbnailType.PREVIEW).blockingFirst()
                        blob.getOrCreateMipmap().ensureGenerated(ThumbnailType.THUMBNAIL).blockingFirst()
                    }
                }
            }
        }

        return Result.success()
    }

    /**
     * Returns null when the caller may go on and a Throwable when the caller should retry. A fetch
     * that succeeds leaves the mipmap on disk and gives null. A non-404 error is returned to the
     * caller. A 404 leads to local generation. A fetch that throws nothing but leaves no file also
     * gives null.
     */
    fun downloadResolution(
        blob: Photo,
        resolution: ThumbnailType
    ): Throwable? {
        val errorResult = runCatching {
            clientState.getBlobScale(blob, resolution)
        }.exceptionOrNull()
        val mipmapExists = blob.getOrCreateMipmap().exists2(resolution)
        return if (errorResult == null && mipmapExists) {
            logMessage("Downloaded $resolution for ${blob.id} successfully")
            null
        } else if (errorResult != null && errorResult !is Response404Exception) {
            logMessage("Attempt to download $resolution for ${blob.id} failed but blob may be in the server")
            errorResult
        } else if (errorResult is Response404Exception) {
            logMessage("Missing $resolution for ${blob.id} from backend will attempt to generate")
            // Runs two passes. Each pass fetches the original, logs its length and generates the
            // requested size from it. Only an error whose cause is not FileNotFoundException ends
            // the loop early. Every other outcome, including success, moves on to the next pass.
            for (generationRetry in 1 until 3) {
                val exists = blob.getOrCreateMipmap().exists2(ThumbnailType.ORIGINAL)
                val error = runCatching {
                    clientState.getBlobScale(blob, ThumbnailType.ORIGINAL)
                    val length = blob.getOrCreateMipmap().getFile(ThumbnailType.ORIGINAL).length()
                    logMessage("Original file for ${blob.id}, available = $exists, length = $length")
                    blob.getOrCreateMipmap().ensureGenerated(resolution).blockingFirst()
                }.exceptionOrNull()
                if (exists && error?.cause is FileNotFoundException) continue
                if (error != null && error.cause !is FileNotFoundException) return error
            }
            // After both passes, null is returned even if generation never succeeded, so a blob
            // with no usable original does not make the whole run retry.
            null
        } else {
            null
        }
    }
}
