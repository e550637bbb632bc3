/*
 * A migration worker that fills in missing checksums, sizes and dimensions for incomplete file
 * records. It works through the primary manifest, the FAKE-id manifest and each shared manifest in
 * turn. A manifest that fails is only logged and does not stop the others. computeMissingData
 * works in two passes. It first computes metadata into a map without holding the manifest lock. It
 * then copies the map into the records under the lock, inside a beginUpdate/endUpdate pair. A stop
 * request during either pass returns retry for that manifest.
 */
package unnamed

import android.content.Context
import androidx.work.ListenableWorker.Result

class RewriteDataWorker(context: Context, callbacks: WorkStatus) :
    ContextCallbackDialog(context, callbacks) {
    companion object {
        fun createSpec(isTesting: Boolean = false): WorkerRequest<RewriteDataWorker> {
            return createWorkRequest(
                RewriteDataWorker::class.java,
                isTesting = isTesting,
                tags = arrayOf("name:rewrite data"),
            )
        }
    }

    override fun shouldStopRetry() = true

    /**
     * The result of each manifest is only logged. This method returns success even when a manifest
     * reported retry because the worker was stopped.
     */
    override fun runMigration(isTesting: Boolean): Result {
        logMessage("Computing missing data for primary manifest")
        computeMissingData(ManifestId.PRIMARY.id).also { result ->
            if (result != Result.success()) {
                logMessage("Failed to compute missing data for primary manifest. $result")
            }
        }
        logMessage("Computed missing data for primary manifest")
        logMessage("Computing missing data for secondary manifest")
        computeMissingData(ManifestId.FAKE.id).also { result ->
            if (result != Result.success()) {
                logMessage("Failed to compute missing data for secondary manifest. $result")
            }
        }
        logMessage("Computed missing data for secondary manifest")
        val sharedManifests = migrationRepository.loadAllManifests()
        sharedManifests.forEach { sharedManifest ->
            logMessage("Computing missing data for shared manifest ${sharedManifest.manifestId}")
            // For shared manifests, only records whose location equals that manifest id, or is
            // null or blank, are processed.
            computeMissingData(sharedManifest.manifestId) { it.matchesSharedManifest(sharedManifest.manifestId) }.also {
                if (it != Result.success()) {
                    logMessage("Failed to compute missing data for shared manifest ${sharedManifest.manifestId}. $it")
                }
            }
            logMessage("Computed missing data for shared manifest ${sharedManifest.manifestId}")
        }
        return Result.success()
    }

    fun computeMissingData(manifestId: String, filter: (AlbumRecord) -> Boolean = { true }): Result {
        val manifest = migrationRepository.loadManifest(manifestId)
        // Only incomplete records are taken, copied into a list so the indices and size stay fixed
        // across both passes.
        val incompleteRecords = manifest.getAllFileRecords().filter { !it.isComplete() }.toList()
        if (incompleteRecords.isEmpty()) {
            logMessage("All missing rewrite data present for $manifestId")
            return Result.success()
        }

        val missingDataMap: MutableMap<String, MissingMetadata> = mutableMapOf()
        logMessage("Computing required meta-data for $manifestId with ${incompleteRecords.size} files")
        incompleteRecords.forEachIndexed { index, it ->
            if (isStopped) {
                return Result.retry()
            }

            // Records rejected by the filter still count in the index and total, but they get no
            // map entry, so nothing is written to them.
            if (filter(it)) {
                // index + 1 gives a 1-based progress count, such as 3/10. A per-record error is
                // logged with its first 16 message characters and does not stop the loop.
                it.computeRecordMetadata(missingDataMap, index + 1, incompleteRecords.size)?.let { e ->
                    logMessage(
                        "Ignored mipmap data error for ${it.id} - ${e.message?.take(16)}",
                    )
                }
            }
        }
        logMessage("Computed required meta-data for $manifestId with ${incompleteRecords.size} files")

        logMessage("Writing computed data to manifest for $manifestId with ${incompleteRecords.size} files")
        // The finally block calls endUpdate even when the loop returns retry partway through. In
        // that case, records copied before the stop keep their new data.
        synchronized(manifest.lock) {
            manifest.beginUpdate(false, 10037)
            try {
                for (fileRecord in incompleteRecords) {
                    if (isStopped) {
                        return Result.retry()
                    }

                    // Records with no map entry, because they were filtered, skipped or failed,
                    // are left untouched.
                    missingDataMap[fileRecord.id]?.also {
                        fileRecord.copyMissingData(it)
                    }
                }
            } finally {
                manifest.endUpdate(null)
            }
        }
        logMessage("Wrote computed data to manifest for $manifestId with ${incompleteRecords.size} files")
        return Result.success()
    }

    private fun AlbumRecord.computeRecordMetadata(
        missingDataMap: MutableMap<String, MissingMetadata>,
        index: Int,
        size: Int,
    ): Exception? {
        // Returns null both on success and when the record is skipped for lacking files. Only a
        // thrown exception is returned.
        return try {
            // If reading firstBlobRecord throws, the record is skipped instead of failing.
            val blobRecord = runCatching { firstBlobRecord }.getOrNull()
                ?: return null
            val mipmap = blobRecord.mipmap
                ?: return null
            // Both the preview and the thumbnail must exist, be regular files and be non-empty, or
            // the record is skipped.
            val preview = mipmap.getFile(MediaVariant.PREVIEW)
                ?.takeIf { it.exists() && it.isFile && it.length() > 0 }
                ?: return null
            val thumbnail = blobRecord.mipmap
                ?.getFile(MediaVariant.THUMBNAIL)
                ?.takeIf { it.exists() && it.isFile && it.length() > 0 }
                ?: return null

            val previewSize = preview.length()
            val previewChecksum = FileChecksum.FileChecksumBuilder(preview).build()
            // The right and bottom edges of the decoded bounds are used as the width and height.
            val (previewWidth, previewHeight) = preview.inputStream().use {
                Bitmaps.readBounds(it).let { rect -> Pair(rect.right, rect.bottom) }
            }
            val thumbnailSize = thumbnail.length()
            val thumbnailChecksum = FileChecksum.FileChecksumBuilder(thumbnail).build()
            val (thumbnailWidth, thumbnailHeight) = thumbnail.inputStream().use {
                Bitmaps.readBounds(it).let { rect -> Pair(rect.right, rect.bottom) }
            }

            // hash, etag, width, height and size come from the preview. The thumbnail fields come
            // from the thumbnail file.
            missingDataMap[id] = MissingMetadata(
                hash = previewChecksum.getSha1(),
                etag = previewChecksum.getEtag(),
                width = previewWidth,
                height = previewHeight,
                size = previewSize,
                thumbnailHash = thumbnailChecksum.getSha1(),
                thumbnailEtag = thumbnailChecksum.getEtag(),
                thumbnailWidth = thumbnailWidth,
                thumbnailHeight = thumbnailHeight,
                thumbnailSize = thumbnailSize,
            )

            logMessage("Computed missing data for $id, $index/$size")
            null
        } catch (e: Exception) {
            e
        }
    }
}

/**
 * A record with a null or blank location matches every shared manifest.
 */
private fun AlbumRecord.matchesSharedManifest(sharedManifestId: String) = location == sharedManifestId || location.isNullOrBlank()
