/*
 * Reports content hashes and sizes to the backfill service for primary-manifest media whose
 * backups are verified. It gathers synced records whose blobs are all VERIFIED, keyed by blob id,
 * and asks the server which ids need a backfill. For each required id, it computes a MediaSpec
 * from the local original and uploads it in its own request. Uploads are counted as successes, 409
 * conflicts (logged as hash mismatches) or other status codes. Any conflicts or errors are sent as
 * an analytics event, but the run still succeeds. A 404 from the check, or an exception while
 * calling it, leads to retry.
 */
package com.galtetor.app.migration.rewrite.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.google.gson.Gson
import com.galtetor.app.App
import java.io.IOException
import unnamed.AnalyticsEvents
import unnamed.BackfillApi
import unnamed.BackfillRequest
import unnamed.ManifestType
import unnamed.AlbumRecord as MediaItem
import unnamed.MediaSpec
import unnamed.MissingFilesResponse
import unnamed.MediaRecord as Photo
import unnamed.VerificationState
import unnamed.blobRecords
import unnamed.SpecEntry
import unnamed.ThumbnailType
import unnamed.addTags

class RewriteHashBackfillWorker(
    context: Context,
    workerParams: WorkerParameters
) : BaseRewriteMigrationLegacyWorker(context, workerParams) {

    companion object {
        /**
         * Same request shape as the other rewrite workers: it needs a network connection and
         * carries only the test flag, since the merged input is Data.EMPTY.
         */
        fun createRequest(isTesting: Boolean): OneTimeWorkRequest {
            val tags = arrayOf("name:rewrite backfill")
            val input = Data.EMPTY
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val inputData = workDataOf(
                "REWRITE_MIGRATION_WORKER_TEST_ONLY" to isTesting,
                *input.keyValueMap.map { it.key to it.value }.toTypedArray()
            )
            return OneTimeWorkRequest.Builder(RewriteHashBackfillWorker::class.java)
                .setInputData(inputData)
                .setConstraints(constraints)
                .addTags("REWRITE_MIGRATION_WORKER_TAG", *tags)
                .build()
        }
    }

    /**
     * Resolved on first use, which only happens when at least one verified blob was found.
     */
    val client: BackfillApi by lazy { App.dependencies().backfillApi() }

    @Throws(IOException::class)
    override fun runMigration(isTesting: Boolean): Result {
        logMessage("Collecting backed up files for backfill")
        // A record with no blobs passes the all check but adds nothing after flatMap. If two blobs
        // share an id, associateBy keeps the later one.
        val blobsMap = clientState.loadFileRecords(ManifestType.PRIMARY.id)
            .filter { it.isSynced() }
            .filter { item -> item.blobRecords.all { it.verificationState == VerificationState.VERIFIED } }
            .flatMap(MediaItem::blobRecords)
            .associateBy(Photo::id)
        logMessage("Found ${blobsMap.size} blob/s marked as backed up")
        if (isTesting) blobsMap.forEach { blob -> logMessage("Blob ID/s: ${blob.key}", false) }

        if (blobsMap.isEmpty()) {
            logMessage("No files detected for backfilling. Proceeding..")
            return Result.success()
        }

        // A thrown exception, such as an IOException from execute, leads to retry. The check is
        // then repeated on a later run.
        val checkBackfillResult = runCatching {
            client.checkBackfill(
                BackfillRequest(files = blobsMap.keys)
            ).execute()
        }.getOrNull() ?: return Result.retry()

        if (checkBackfillResult.isSuccessful) {
            // A missing body is treated as an empty list, so the run succeeds without uploading.
            val requiredFiles = checkBackfillResult.body()?.requiredFiles ?: emptyList()
            if (requiredFiles.isEmpty()) {
                logMessage("No files require backfilling. Proceeding...")
                return Result.success()
            }
            logMessage("${requiredFiles.size} file/s requires backfill.")

            var backFilledCount = 0
            var conflictCount = 0
            val errorsMap = mutableMapOf<String, Int>()

            // Ids the server names that are not in blobsMap are skipped. Stopping mid-loop returns
            // retry and drops the counts without reporting them.
            requiredFiles.forEach { blobId ->
                if (isStopped) return Result.retry()
                val blob = blobsMap[blobId] ?: return@forEach
                val originalFile = blob.getOrCreateMipmap().getFile(ThumbnailType.ORIGINAL)
                // A blob whose original file is missing or empty is skipped without being counted.
                // For example, with 5 required ids, 3 uploads succeeding, 1 missing original and 1
                // 409, the log reads 3/5 and one mismatch is reported.
                if (originalFile.exists() && originalFile.length() > 0L) {
                    // A failure to compute the spec or to send the upload also skips the blob
                    // without counting it.
                    val spec = runCatching { MediaSpec.fromFile(originalFile) }.getOrNull() ?: return@forEach
                    logMessage("Computed media spec for ${blob.id}", false)
                    val backFillResult = runCatching {
                        val body = buildSpecMap(spec, blobId)
                        return@runCatching client.uploadSpecs(body).execute()
                    }.getOrNull() ?: return@forEach
                    when {
                        backFillResult.isSuccessful -> backFilledCount++
                        backFillResult.code() == 409 -> conflictCount++
                        else -> {
                            // Errors are grouped by status code. For example, two 500s and one 502
                            // give {"server code 500": 2, "server code 502": 1}, and the
                            // unexpected error count is 3.
                            val errorCodeKey = "server code ${backFillResult.code()}"
                            errorsMap[errorCodeKey] = (errorsMap[errorCodeKey] ?: 0) + 1
                        }
                    }
                }
            }
            logMessage("Backfilled $backFilledCount/${requiredFiles.size} files.")
            if (conflictCount > 0 || errorsMap.isNotEmpty()) {
                logMessage("Backfill: $conflictCount files with hash mismatch.")
                logMessage("Backfill: ${errorsMap.values.sum()} files with unexpected error.")
                if (errorsMap.isNotEmpty()) {
                    logMessage("Backfill: ${errorsMap.keys.joinToString()}")
                }
                // errorsMap is added to the event's map, so each status code appears as its own
                // key next to the totals.
                clientState.report(
                    AnalyticsEvents.BACKFILL_COMPLETED_WITH_ERRORS, mapOf(
                        "reason" to "error encountered during backfill",
                        "hash mismatch count" to conflictCount,
                        "unexpected error count" to errorsMap.values.sum()
                    ) + errorsMap
                )
            }
        } else if (checkBackfillResult.code() == 404) {
            // A 404 body is parsed as a MissingFilesResponse. A missing error body is parsed as
            // "{}".
            val respErrorBody = checkBackfillResult.errorBody()?.string() ?: "{}"
            val missingListResponse = Gson().fromJson(respErrorBody, MissingFilesResponse::class.java)

            if (isTesting) {
                missingListResponse.missingFiles.forEach {
                    logMessage("Missing $it from the backend", false)
                }
            }
            clientState.report(
                AnalyticsEvents.BACKFILL_REQUEST_FAILED,
                mapOf(
                    "reason" to "missing files sent for backfill",
                    "missing file count" to missingListResponse.missingFiles.size
                )
            )
            return Result.retry()
        } else {
            // Any other failing status is reported with its code, and the run then falls through
            // to success instead of retrying.
            clientState.report(
                AnalyticsEvents.BACKFILL_REQUEST_FAILED,
                mapOf(
                    "reason" to "unknown error checking backfill",
                    "error code" to checkBackfillResult.code()
                )
            )
        }
        return Result.success()
    }

    /**
     * Builds a single-entry map from the blob id to its hash and size, so each upload carries
     * exactly one blob.
     */
    fun buildSpecMap(spec: MediaSpec, blobId: String): Map<String, SpecEntry> = mapOf(
        blobId to SpecEntry(hash = spec.hash(), size = spec.size())
    )
}
