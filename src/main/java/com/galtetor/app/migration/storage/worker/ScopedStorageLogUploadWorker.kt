/*
 * Last step of the migration. In COMPLETED or ERROR state, or in test mode, it reports the
 * migration specs and uploads the log file through the log upload API. Once the upload succeeds,
 * it resets the migration state. Failures are reported through ErrorLogger and through a
 * migrationScopedLogs analytics event sent by recordLog.
 */
package com.galtetor.app.migration.storage.worker

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.WorkerParameters
import com.galtetor.app.App
import unnamed.AnalyticsEvents
import unnamed.CouchbaseConfig
import unnamed.ErrorLogger
import unnamed.SignupStatus
import unnamed.createSynchronizedLazy

/**
 *
 * Finishes the migration worker and uploads the migration log for the user.
 *
 */
class ScopedStorageLogUploadWorker(context: Context, workerParams: WorkerParameters) : BaseScopedStorageWorker(context, workerParams) {

    private val lazyLogApi = createSynchronizedLazy { createLogApi() }

    private val logApi: CouchbaseConfig
        get() = lazyLogApi.value

    /**
     * Adds the message and the current runAttemptCount to the migration stats, so each retry can
     * be told apart in the event.
     */
    fun recordLog(message: String) {
        manager.dispatchEvent(
            AnalyticsEvents.migrationScopedLogs,
            repository.buildMigrationStats() +
                    mapOf(
                        "message" to message,
                        "run attempt count" to runAttemptCount
                    )
        )
    }

    @SuppressLint("RestrictedApi")
    override fun doWork(): Result {
        // Test mode requires both DebugFlags to be enabled and the SCOPED_STORAGE_TEST_ONLY input
        // flag to be set, and it skips the state guard entirely.
        if (isScopedStorageTest().not() && repository.getMigrationState() != SignupStatus.COMPLETED && repository.getMigrationState() != SignupStatus.ERROR) {
            val message = "Incorrect state ${repository.getMigrationState()} for log upload worker, isWorkerInTest = ${isScopedStorageTest()}"
            ErrorLogger.log(message)
            recordLog(message)
            return Result.failure()
        }

        // Any Throwable in this block becomes null and is turned into a retry below. That covers
        // the specs calls, the file lookup and the blocking execute(). An HTTP error response is
        // handled inside the block and returns retry without that extra log.
        val result = try {
            logMessage("Finalizing log file for uploading...")

            val migrationLogState = repository.createMigrationSpecs()
            repository.reportMigrationSpecs(migrationLogState)
            val file = repository.getLogFile()

            // With no log file, the worker succeeds without resetting the migration state.
            if (file == null) {
                recordLog("No log file to upload")
                Result.success()
            } else {
                val response = logApi.upload(repository.getTrackingId(), "scoped_storage_migration_log", file)
                    .execute()

                if (!response.isSuccessful) {
                    val message = "Log upload request failed, status = ${response.code()}"
                    ErrorLogger.log(message)
                    recordLog(message)

                    Result.retry()
                } else {
                    // The uploaded file id is reported only when the body and its file are
                    // non-null, but the state is reset either way.
                    response.body()?.file?.let {
                        val metrics = repository.buildMigrationStats() +
                                mapOf(
                                    "log s3 id" to it
                                )
                        manager.dispatchEvent(
                            AnalyticsEvents.migrationScopedLogs,
                            metrics
                        )
                    }

                    repository.resetMigrationState()

                    ErrorLogger.log("Log upload request completed successfully")
                    Result.success()
                }
            }
        } catch (e: Throwable) {
            null
        }
        if (result == null) {
            recordLog("Upload threw an error, will retry, run attempt = $runAttemptCount")
            return Result.retry()
        }

        return result
    }

    companion object {
        private fun createLogApi() = App.accountStore.logUploadApi()
    }
}
