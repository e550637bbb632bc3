/*
 * Walks the primary manifest, the FAKE manifest and then every shared manifest from
 * migrationRepository, making sure each media record has a preview and a thumbnail mipmap locally.
 * Syncable records get mipmaps from the server through downloadMipmap, which falls back to
 * fetching the original and generating from it; other records are generated on the device through
 * generateMipmap. A failure turns a manifest's result into retry, but runMigration only logs those
 * results. create builds the work request for this worker.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.ListenableWorker
import com.galtetor.core.manifests.io.Response404Exception
import java.io.FileNotFoundException

/**
 * Prefetches mipmaps for all files in all rewrite manifests
 */
class MipmapDownloadWorker(context: Context, callbacks: WorkStatus) : ContextCallbackDialog(context, callbacks) {

    override fun shouldStopRetry(): Boolean = true

    @SuppressLint("CheckResult")
    override fun runMigration(isTesting: Boolean): ListenableWorker.Result {
        // start with primary manifest
        logMessage("Downloading mipmaps for primary manifest")
        val primaryResult = downloadManifestMipmaps(ManifestId.PRIMARY.id)
        if (primaryResult != ListenableWorker.Result.success())
            logMessage("Failed to download primary manifest mipmaps. $primaryResult")
        logMessage("Downloaded mipmaps for primary manifest")

        // secondary manifest
        logMessage("Downloading mipmaps for secondary manifest")
        val secondaryResult = downloadManifestMipmaps(ManifestId.FAKE.id)
        if (secondaryResult != ListenableWorker.Result.success())
            logMessage("Failed to download secondary manifest mipmaps. $secondaryResult")
        logMessage("Downloaded mipmaps for secondary manifest")

        // shared manifests
        val sharedManifests = migrationRepository.loadAllManifests()

        for (sharedManifest in sharedManifests) {
            logMessage("Downloading mipmaps for shared manifest ${sharedManifest.manifestId}")
            // Only records whose location is this shared manifest, or that have no location, are
            // processed.
            val sharedResult = downloadManifestMipmaps(sharedManifest.manifestId) { fileRecord ->
                fileRecord.location == sharedManifest.manifestId || fileRecord.location.isNullOrBlank()
            }
            if (sharedResult != ListenableWorker.Result.success())
                logMessage("Failed to download shared manifest ${sharedManifest.manifestId} mipmaps. $sharedResult")
            logMessage("Downloaded mipmaps for shared manifest ${sharedManifest.manifestId}")
        }
        logMessage("Finished downloading mipmaps for all manifests")
        // Per-manifest retry results are only logged above, so the run itself reports success.
        return ListenableWorker.Result.success()
    }


    @SuppressLint("CheckResult")
    fun downloadManifestMipmaps(
        manifestId: String,
        filter: (AlbumRecord) -> Boolean = { true }
    ): ListenableWorker.Result {

        val manifestItems = migrationRepository.loadManifest(manifestId).getAllFileRecords()
        // Starts as success and is switched to retry by any failed download or generation; the
        // loop keeps going so later records are still processed.
        var result = ListenableWorker.Result.success()

        val resultExceptions = mutableSetOf<String?>()
        val previewExceptions = mutableSetOf<String?>()
        val thumbnailExceptions = mutableSetOf<String?>()



        for ((position, manifestRecord) in manifestItems.withIndex()) {
            // A stop request ends the pass at once with retry, leaving later records unprocessed.
            if (isStopped)
                return ListenableWorker.Result.retry()

            if (!filter(manifestRecord))
                continue
            waitForNetwork()
            // A record whose first blob cannot be read is skipped without changing the result.
            manifestRecord.runCatching {
                getFirstBlobRecord()
            }.getOrNull()?.also { blob ->
                val alreadyExists =
                    blob.getOrCreateMipmap().exists2(MediaVariant.THUMBNAIL) and blob.getOrCreateMipmap().exists2(MediaVariant.PREVIEW)
                // Work is needed only when the thumbnail or the preview is missing and the blob is
                // an image, video or GIF; a blob that fails all three MimeTypes checks is skipped.
                if (!alreadyExists && (
                            MimeTypes.isImage(blob.mimetype) || MimeTypes.isVideo(blob.mimetype) || MimeTypes.isGif(blob.mimetype)
                        )
                ) {
                    // Both the record and its blob must be syncable to use the server; otherwise
                    // the mipmaps are generated locally.
                    if (manifestRecord.syncable && blob.syncable) {
                        // Preview and thumbnail are both requested even if only one was missing;
                        // downloadMipmap returns null on success or when nothing more can be done,
                        // so only a returned exception marks retry.
                        logMessage("Fetching mipmaps for ${blob.id} ${position + 1} of ${manifestItems.size}")

                        (downloadMipmap(blob, MediaVariant.PREVIEW) as? Exception)?.also {
                            logMessage("Failed getting preview for ${blob.id}, will retry.")
                            logMessage("Preview ${blob.id} download/generation error. $it")
                            previewExceptions.add(it.javaClass.name)
                            result = ListenableWorker.Result.retry()
                        }

                        (downloadMipmap(blob, MediaVariant.THUMBNAIL) as? Exception)?.also {
                            logMessage("Failed getting thumbnail for ${blob.id}, will retry.")
                            logMessage("Thumbnail ${blob.id} download/generation error. $it")
                            thumbnailExceptions.add(it.javaClass.name)
                            result = ListenableWorker.Result.retry()
                        }


                    } else {
                        logMessage("Generating mipmaps for local only ${blob.id} ${position + 1} of ${manifestItems.size}")


                        // Preview is generated first, then thumbnail; the thumbnail's error wins
                        // if both fail, and whichever is thrown makes onFailure mark retry. For
                        // example, preview fails and thumbnail succeeds: the preview error is
                        // thrown.
                        blob.runCatching {
                            val previewError = generateMipmap(blob, MediaVariant.PREVIEW)
                            (generateMipmap(blob, MediaVariant.THUMBNAIL) ?: previewError)?.let { throw it }
                        }.onFailure {
                            result = ListenableWorker.Result.retry()
                            resultExceptions.add(it.javaClass.name)
                        }
                    }
                }
            }
        }

        return result
    }


    /**
     * Makes two attempts unless an error is returned first; hasOriginal is read once, before
     * either. A failure caused by FileNotFoundException is not returned, whether or not the
     * original existed, so two such failures end in null; any other failure is returned at once.
     */
    @SuppressLint("CheckResult")
    fun generateMipmap(blob: MediaRecord, resolution: MediaVariant): Throwable? {
        val hasOriginal = blob.getOrCreateMipmap().exists2(MediaVariant.ORIGINAL)
        for (i in 1..2) {
            val lastException = blob.getOrCreateMipmap().runCatching {
                this.ensureGenerated(resolution).blockingFirst()
                val length = blob.getOrCreateMipmap().getFile(resolution).length()
                logMessage("$resolution mipmap for ${blob.id} generated, length = $length")
            }.exceptionOrNull()
            if (hasOriginal && lastException?.cause is FileNotFoundException) {
                logMessage("Could not generate mipmap for ${blob.id}, attempt = $i, retrying...")
            } else {
                if (lastException != null && lastException.cause !is FileNotFoundException)
                    return lastException
            }
        }
        return null
    }

    /**
     * Returns null when the variant is on disk after the request, or when neither the variant nor
     * the original is found; returns the error of any failure other than Response404Exception so
     * the caller marks retry.
     */
    fun downloadMipmap(blob: MediaRecord, resolution: MediaVariant): Throwable? {

        val result = blob.runCatching { migrationRepository.getBlobScale(blob, resolution) }

        if (result.isSuccess and blob.getOrCreateMipmap().exists2(resolution)) {
            logMessage("Downloaded $resolution for ${blob.id} successfully")
            return null
        } else {
            // A 404 for the variant falls through to the original, and so does a request that
            // succeeded without leaving the file on disk.
            if (result.isFailure && result.exceptionOrNull() !is Response404Exception) {
                logMessage("Attempt to download $resolution for ${blob.id} failed but blob may be in the server")
                return result.exceptionOrNull()
            }
        }

        // if we don't have the original in local cache, try to fetch it from server
        val originalResult = blob.runCatching {
            // The original is requested only if it is not already cached.
            if (!blob.getOrCreateMipmap().exists2(MediaVariant.ORIGINAL)) {
                migrationRepository.getBlobScale(blob, MediaVariant.ORIGINAL)
                val exists = blob.getOrCreateMipmap().exists2(MediaVariant.ORIGINAL)
                val length = blob.getOrCreateMipmap().getFile(MediaVariant.ORIGINAL).length()
                logMessage("Original file for ${blob.id}, available = $exists, length = $length")
            }
        }

        if (originalResult.isFailure && originalResult.exceptionOrNull() !is Response404Exception) {
            logMessage("Attempt to download ${MediaVariant.ORIGINAL} for ${blob.id} failed but blob may be in the server")
            return originalResult.exceptionOrNull()
        }


        // Generation runs only when the variant request failed with a 404 and the original is now
        // on disk; a successful request whose file is still missing ends with null.
        if (blob.getOrCreateMipmap().exists2(MediaVariant.ORIGINAL) && result.isFailure) {
            logMessage("Missing $resolution for ${blob.id} from backend will attempt to generate")
            blob.getOrCreateMipmap().run {
                val length = getFile(MediaVariant.ORIGINAL).length()
                logMessage("Original file for ${blob.id}, is available length = $length")
            }
            return generateMipmap(blob, resolution)
        }
        return null
    }

    companion object {

        /**
         * Builds the request for this worker under one fixed name tag, passing isTesting through
         * to createWorkRequest.
         */
        fun create(isTesting: Boolean = false) = createWorkRequest(
            MipmapDownloadWorker::class.java,
            isTesting = isTesting,
            tags = arrayOf("name:mipmap download")
        )
    }
}
