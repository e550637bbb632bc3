/*
 * A WorkManager worker that fills in missing file metadata for two manifests: first the one with
 * id ManifestType.PRIMARY, then the one with id ManifestType.FAKE. It stops at the first manifest
 * whose pass does not succeed. For each manifest, computeMissingMetadata selects the records that
 * are not complete and reads each record's preview and thumbnail files to get a checksum, an etag,
 * pixel bounds and a byte size. It gathers these in a map keyed by record id, and only after every
 * file is read does it copy the map into the records under the manifest lock. buildDataRequest
 * builds the one-time request, which needs a connected network and carries the test-only flag.
 */
package com.galtetor.app.migration.rewrite.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import unnamed.Bitmaps
import unnamed.FileChecksum
import unnamed.FileKind
import unnamed.ManifestType
import unnamed.MissingMetadata
import unnamed.addTags
import unnamed.copyMissingData
import unnamed.getAllFileRecords
import unnamed.isComplete

class RewriteDataWorker(context: Context, workerParams: WorkerParameters) :
    BaseRewriteMigrationLegacyWorker(context, workerParams) {

    override fun runMigration(isTesting: Boolean): Result {
        logMessage("Computing missing data for primary manifest")
        val primaryResult = computeMissingMetadata(ManifestType.PRIMARY.id)
        // Any retry or failure result from the primary pass is returned unchanged, so the
        // secondary manifest is not touched in that run.
        if (primaryResult != Result.success()) {
            logMessage("Failed to compute missing data for primary manifest. $primaryResult")
            return primaryResult
        }
        logMessage("Computed missing data for primary manifest")

        logMessage("Computing missing data for secondary manifest")
        val secondaryResult = computeMissingMetadata(ManifestType.FAKE.id)
        if (secondaryResult != Result.success()) {
            logMessage("Failed to compute missing data for secondary manifest. $secondaryResult")
            return secondaryResult
        }
        logMessage("Computed missing data for secondary manifest")

        return Result.success()
    }

    /**
     * Works in two passes: file reading happens without the manifest lock, and only the copy into
     * records happens inside the locked update.
     */
    fun computeMissingMetadata(manifestId: String): Result {
        val manifest = clientState.loadManifest(manifestId)

        // Complete records are left out; when none remain, the method returns success without
        // taking the lock or opening an update.
        val itemsMissingInfo = manifest.getAllFileRecords().filterNot { it.isComplete() }

        if (itemsMissingInfo.isEmpty()) {
            logMessage("All missing rewrite data present for $manifestId")
            return Result.success()
        }

        val computedItemsData = mutableMapOf<String, MissingMetadata>()

        logMessage("Computing required meta-data for $manifestId with ${itemsMissingInfo.size} files")
        itemsMissingInfo.forEachIndexed { index, item ->
            // Bail now if the worker was stopped
            if (isStopped) {
                // This return leaves computeMissingMetadata itself, not just the lambda, so
                // nothing gathered so far is written to the manifest.
                return Result.retry()
            }

            // A record is skipped silently if its first blob record throws or is null, or if its
            // preview or thumbnail file is missing or not a regular file; it gets no map entry and
            // stays incomplete for a later run.
            val photo = runCatching { item.getFirstBlobRecord() }.getOrNull() ?: return@forEachIndexed
            val photoPreviewFile = photo.mipmap?.getFile(FileKind.PREVIEW)
                ?.takeIf { it.exists() && it.isFile }
                ?: return@forEachIndexed
            val photoThumbFile = photo.mipmap?.getFile(FileKind.THUMBNAIL)
                ?.takeIf { it.exists() && it.isFile }
                ?: return@forEachIndexed

            // Pull the data from the preview thumbnail
            val previewFileSize = photoPreviewFile.length()
            val previewImageInfo = FileChecksum.FileChecksumBuilder(photoPreviewFile).build()
            // Width and height are taken from the bounds' right and bottom edges, so bounds of (0,
            // 0, 640, 480) give 640 by 480.
            val (previewWidth, previewHeight) = photoPreviewFile.inputStream().use { stream ->
                Bitmaps.readBounds(stream).let { rect -> rect.right to rect.bottom }
            }

            // Pull the data from the thumbnail
            val thumbnailFileSize = photoThumbFile.length()
            val thumbnailImageInfo = FileChecksum.FileChecksumBuilder(photoThumbFile).build()
            val (thumbWidth, thumbHeight) = photoThumbFile.inputStream().use { stream ->
                Bitmaps.readBounds(stream).let { rect -> rect.right to rect.bottom }
            }

            // Hash, etag, size and bounds come from the preview file, and the thumbnail fields
            // come from the thumbnail file.
            computedItemsData[item.id] = MissingMetadata(
                hash = previewImageInfo.getSha1(),
                etag = previewImageInfo.getEtag(),
                width = previewWidth,
                height = previewHeight,
                size = previewFileSize,
                thumbnailHash = thumbnailImageInfo.getSha1(),
                thumbnailEtag = thumbnailImageInfo.getEtag(),
                thumbnailWidth = thumbWidth,
                thumbnailHeight = thumbHeight,
                thumbnailSize = thumbnailFileSize
            )

            // The index is zero-based, so the third of five records logs 3/5.
            logMessage("Computed missing data for ${item.id}, ${index+1}/${itemsMissingInfo.size}")
        }
        logMessage("Computed required meta-data for $manifestId with ${itemsMissingInfo.size} files")

        logMessage("Writing computed data to manifest for $manifestId with ${itemsMissingInfo.size} files")
        synchronized(manifest.lock()) {
            manifest.beginUpdate(false, 10037)
            // The finally block always closes the update opened by beginUpdate, even when the loop
            // returns retry or copyMissingData throws.
            try {
                itemsMissingInfo.forEach { item ->
                    if (isStopped) {
                        // Records copied before this return are already complete, so the next
                        // run's filter skips them and only the rest are recomputed.
                        return Result.retry()
                    }
                    // Records skipped during the read pass have no entry and are left unchanged
                    // here.
                    val metadata = computedItemsData[item.id] ?: return@forEach
                    item.copyMissingData(metadata)
                }
            } finally {
                manifest.endUpdate(null)
            }
        }

        logMessage("Wrote computed data to manifest for $manifestId with ${itemsMissingInfo.size} files")
        return Result.success()
    }

    companion object {
        fun buildDataRequest(isTesting: Boolean): OneTimeWorkRequest {
            // Data.EMPTY has no keys, so the spread below adds nothing and the request carries
            // only the test-only flag.
            val inputData = Data.EMPTY

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Mark the request as test-only when needed, keeping the given input
            val requestData = workDataOf(
                "REWRITE_MIGRATION_WORKER_TEST_ONLY" to isTesting,
                *inputData.keyValueMap.map { (key, value) -> key to value }.toTypedArray()
            )

            // The shared migration tag sits beside a per-worker name tag.
            return OneTimeWorkRequestBuilder<RewriteDataWorker>()
                .setInputData(requestData)
                .setConstraints(constraints)
                .addTags("REWRITE_MIGRATION_WORKER_TAG", "name:rewrite data")
                .build()
        }
    }
}
