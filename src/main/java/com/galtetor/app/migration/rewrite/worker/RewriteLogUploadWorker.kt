/*
 * Uploads the Rewrite migration log, then zipped copies of the manifest files and the
 * media_meta_db folder, and reports the outcome through analytics. doWork finishes the current log
 * file, zips it into the cache directory and uploads it, and only this first upload can make the
 * work retry. The manifest and database steps each run inside runCatching, so their zip or upload
 * failures only add entries to a metrics map that is tracked at the end. After that, log chunks
 * are trimmed and the zips deleted. The final result follows the account's migration status, not
 * the upload outcome.
 */
package com.galtetor.app.migration.rewrite.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.galtetor.app.App
import com.galtetor.core.worker.BaseWorker
import java.io.File
import unnamed.AnalyticsEvents
import unnamed.CouchbaseConfig
import unnamed.RewriteMigrationLogger
import unnamed.ZipUtils
import unnamed.addTags
import unnamed.createSynchronizedLazy

class RewriteLogUploadWorker(
    context: Context,
    workerParams: WorkerParameters
) : BaseWorker(context, workerParams) {

    /**
     * Both dependencies are resolved from App.accountStore on first use through these delegates,
     * not when the worker is constructed.
     */
    val uploadServiceLazy = createSynchronizedLazy { App.accountStore.uploadService() }
    val uploadService: CouchbaseConfig by uploadServiceLazy
    val loggerLazy = createSynchronizedLazy { App.accountStore.rewriteMigrationLogger }
    val logger: RewriteMigrationLogger by loggerLazy

    private fun logMessage(message: String) {
        logger.logMessage(message, false)
    }

    fun trackEvent(params: Map<String, Any>) {
        App.appConfig.track(AnalyticsEvents.migrationRewriteLogs, params)
    }

    /**
     * Logs the message and tracks one event carrying the current run attempt count; callers pass 0
     * as the size when no zip was made.
     */
    fun reportResult(message: String, isMigrationSuccessful: Boolean, zipLogSize: Long) {
        logMessage(message)
        trackEvent(
            mapOf(
                "message" to message, "success" to isMigrationSuccessful,
                "run attempt count" to runAttemptCount,
                "log size bytes" to zipLogSize
            )
        )
    }

    override fun doWork(): Result {
        logMessage("Uploading Rewrite migration logs...")

        // A missing key counts as true, so logs are cleaned unless the request asked to keep them.
        val cleanLogs = inputData.getBoolean("KEY_CLEAN_LOGS", true)
        val accountManager = App.accountStore.accountManifests.manifestV2
        // This is read outside the try, so an exception here is not turned into a retry.
        val isMigrationSuccessful = accountManager.getOwnAccountRecord().clientMigrationStatus.isRewriteMigrated()

        try {
            // The return inside run leaves doWork itself: with no log file, the result depends
            // only on whether the account is migrated.
            val finishedLogFile = logger.finishLogFile() ?: run {
                reportResult(
                    "No log file to upload", isMigrationSuccessful, zipLogSize = 0L
                )
                return if (isMigrationSuccessful) Result.success() else Result.failure()
            }

            val logFiles = listOf(finishedLogFile)
            val cacheDir = applicationContext.cacheDir
            val zipFile = File(cacheDir, "rewrite-logs.zip")

            // Deleting first keeps a zip from an earlier attempt out of this one. A zip failure
            // ends the work with failure rather than retry, and the reported size is the length of
            // any partial file, or 0 if none exists.
            runCatching {
                zipFile.delete()
                ZipUtils.zipFiles(logFiles, zipFile)
            }.onFailure { error ->
                reportResult(
                    "Could not zip log file. ${error.message}",
                    isMigrationSuccessful, zipFile.length()
                )
                return Result.failure()
            }

            // The same tracking id identifies the account for all three uploads.
            val accountId = accountManager.profileRecord.trackingId2
            val request = uploadService.upload(
                accountId,
                "rewrite_blocking_migration",
                zipFile
            )

            val response = request.execute()
            // A rejected log upload retries the whole work; no chunks have been trimmed yet, so
            // the next attempt starts over.
            if (!response.isSuccessful) {
                reportResult(
                    "Log upload request failed, status = ${response.code()}",
                    isMigrationSuccessful, zipFile.length()
                )
                return Result.retry()
            }

            val metrics = mutableMapOf<String, String>()
            // When the body has no file key, no log key entry is added.
            response.body()?.file?.let { key ->
                logMessage("Uploaded debugging data to S3 with key $key")
                metrics.put("log key", key)
            }

            val serviceStorageDirs = applicationContext.filesDir
            val foldersToZip = listOf(
                File(serviceStorageDirs, "manifests"),
                File(serviceStorageDirs, "accountsv2.mpack"),
            )
            val zipManifestFile = File(cacheDir, "manifest-files.zip")
            val zipResult =
                runCatching {
                    zipManifestFile.delete()
                    ZipUtils.zipFiles(
                        foldersToZip,
                        zipManifestFile
                    )
                }
            // The upload below still runs, and its outcome replaces this manifest key entry while
            // the size entry stays.
            if (zipResult.isFailure) {
                metrics.put("manifests size bytes", zipManifestFile.length().toString())
                metrics.put("manifest key", "unable to zip manifest files")
            }
            // A non-successful response is thrown here so it lands in this failure branch, like
            // network errors, instead of reaching the outer catch.
            val upload = runCatching {
                val response = uploadService.upload(
                    accountId,
                    "rewrite_blocking_migration_manifests",
                    zipManifestFile
                ).execute()
                if (!response.isSuccessful) {
                    throw IllegalStateException("Response code: ${response.code()}")
                }
                response.body()?.file
            }

            if (upload.isSuccess) {
                // A successful upload with no file key is stored as the text null.
                metrics.put("manifest key", upload.getOrNull().toString())
            } else if (upload.isFailure) {
                metrics.put("manifest key", "unable to upload manifest files")
                metrics.put("error", upload.exceptionOrNull()?.message.toString())
                metrics.put("manifest size bytes", zipManifestFile.length().toString())
            }

            // Stopping returns retry before the final event and the trimming, so the logs stay for
            // the next attempt.
            if (isStopped) {
                return Result.retry()
            }

            val couchbaseFilesToZip = listOf(File(serviceStorageDirs, "media_meta_db"))
            val zipCouchbaseFile = File(cacheDir, "rewrite-couchbase.zip")
            val zipCouchbaseResult =
                runCatching {
                    zipCouchbaseFile.delete()
                    ZipUtils.zipFiles(couchbaseFilesToZip, zipCouchbaseFile)
                }
            if (zipCouchbaseResult.isFailure) {
                metrics.put("couchbase size bytes", zipCouchbaseFile.length().toString())
                metrics.put("couchbase key", "unable to zip couchbase database")
            }
            // This follows the same scheme as the manifest upload; if both fail, this error
            // replaces the manifest error under the shared key.
            val couchbaseUpload = runCatching {
                val response = uploadService.upload(
                    accountId,
                    "rewrite_couchbase",
                    zipCouchbaseFile
                ).execute()
                if (!response.isSuccessful) {
                    throw IllegalStateException(
                        "Response code: ${response.code()}"
                    )
                }
                response.body()?.file
            }

            if (couchbaseUpload.isSuccess) {
                metrics.put("couchbase key", couchbaseUpload.getOrNull().toString())
            } else if (couchbaseUpload.isFailure) {
                metrics.put("couchbase key", "unable to upload couchbase files")
                metrics.put("error", couchbaseUpload.exceptionOrNull()?.message.toString())
                metrics.put("couchbase size bytes", zipCouchbaseFile.length().toString())
            }

            if (isStopped) {
                return Result.retry()
            }
            // For example, a request built with deleteLogFiles false gives partial true here and
            // keepChunks true below.
            trackEvent(
                metrics + mapOf(
                    "success" to isMigrationSuccessful,
                    "partial" to !cleanLogs
                )
            )
            logger.trimLogChunks(keepChunks = !cleanLogs)
            // A failed deletion is ignored; each zip step also deletes its file before writing.
            runCatching {
                zipFile.delete()
                zipManifestFile.delete()
                zipCouchbaseFile.delete()
            }
            logMessage("Log upload request completed successfully")
        } catch (e: Exception) {
            reportResult(
                "Rewrite log upload threw an error: ${e.message}, will retry",
                isMigrationSuccessful, zipLogSize = 0
            )
            return Result.retry()
        }

        // This is reached only after every step above completed without a stop.
        return if (isMigrationSuccessful) {
            Result.success()
        } else {
            Result.failure()
        }
    }

    companion object {
        /**
         * Builds a log upload request that needs a connected network. When [deleteLogFiles]
         * is false, the upload is reported as partial and local log chunks are kept.
         */
        fun buildRequest(
            isTesting: Boolean = false,
            deleteLogFiles: Boolean,
        ): OneTimeWorkRequest {
            // These keys must match the strings doWork reads; KEY_CLEAN_LOGS there defaults to
            // true.
            val data =
                workDataOf("REWRITE_MIGRATION_WORKER_TEST_ONLY" to isTesting, "KEY_CLEAN_LOGS" to deleteLogFiles)
            val networkConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build()
            val logUploadRequest = OneTimeWorkRequestBuilder<RewriteLogUploadWorker>()
                .setInputData(data).setConstraints(networkConstraints)

            return logUploadRequest.addTags("REWRITE_MIGRATION_WORKER_TAG", "name:log upload").build()
        }
    }
}
