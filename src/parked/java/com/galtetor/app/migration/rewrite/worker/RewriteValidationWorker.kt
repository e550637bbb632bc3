/*
 * Validates the migrated data as a one-time migration step and maps the outcome to a WorkManager
 * result. No verdict means retry, invalid data is reported and ends the work as failed, and valid
 * data succeeds. The companion builds the request with a network constraint and a test flag in its
 * input data.
 */
package com.galtetor.app.migration.rewrite.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import unnamed.AnalyticsEvents
import unnamed.addTags

/**
 * Worker that validates the data of the rewrite migration
 */
class RewriteValidationWorker(context: Context, workerParams: WorkerParameters) : BaseRewriteMigrationLegacyWorker(context, workerParams) {

    override fun runMigration(isTesting: Boolean): Result {
        logMessage("Starting data validation")
        // The lambda lets the validation poll whether WorkManager has stopped this worker.
        val validationResult = clientState.validateData { isStopped }
        // A null result gives no verdict, so the run is retried later rather than failed.
        if (validationResult == null) {
            return Result.retry()
        }

        if (!validationResult.isValid()) {
            logMessage("Validation found invalid data")
            clientState.trackEvent(AnalyticsEvents.REWRITE_VALIDATION_FAILED, validationResult.properties())
            // The last key from the current migration state is saved before the permanent failure.
            val lastKey = clientState.migrationState().lastKey()
            clientState.storeKey(lastKey)
            return Result.failure()
        }

        logMessage("Finished data validation")
        return Result.success()
    }

    companion object {
        fun buildOneTimeRequest(isTesting: Boolean): OneTimeWorkRequest {
            val input = Data.EMPTY
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

            // The test flag comes first, followed by the values already in the input
            val pairs = arrayOf<Pair<String, Any?>>(
                    "REWRITE_MIGRATION_WORKER_TEST_ONLY" to isTesting,
                    *input.keyValueMap.map { (key, value) -> key to value }.toTypedArray()
            )
            val dataBuilder = Data.Builder()
            // Data.Builder.put throws IllegalArgumentException for value types Data cannot hold;
            // the Boolean flag is one it can.
            for ((key, value) in pairs) {
                dataBuilder.put(key, value)
            }
            val inputData = dataBuilder.build()

            return OneTimeWorkRequest.Builder(RewriteValidationWorker::class.java)
                    .setInputData(inputData)
                    .setConstraints(constraints)
                    .addTags("REWRITE_MIGRATION_WORKER_TAG")
                    .build()
        }
    }
}
