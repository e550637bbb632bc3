/*
 * A WorkManager worker that checks whether the account is in the rewrite migration cohort and
 * records the outcome in clientState. Its input must hold a Boolean under IS_FINAL_COHORT_CHECK,
 * which buildCohortRequest sets; isFinalCohortCheck reads this value and throws when it is absent.
 * When the account is not in the cohort, the worker tracks an analytics event with the cohort
 * details. Outside tests and when not stopped, it also saves the rewrite version and sets the
 * state to ERROR on the final check or SYNCED otherwise, then fails. When the account is in the
 * cohort, it sets the state to PREPARED on the final check or ELIGIBLE on the first one, and
 * succeeds.
 */
package com.galtetor.app.migration.rewrite.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import androidx.work.hasKeyWithValueOfType
import androidx.work.workDataOf
import unnamed.AnalyticsEvents
import unnamed.SyncError
import unnamed.SyncState
import unnamed.addTags
import unnamed.errorMapOf

class RewriteCohortWorker(context: Context, workerParams: WorkerParameters) :
    BaseRewriteMigrationLegacyWorker(context, workerParams) {

    override fun runMigration(isTesting: Boolean): Result {
        logMessage("Starting cohort check")

        val cohortStatus = clientState.cohortStatus
        if (!cohortStatus.isInCohort()) {
            // This call throws IllegalStateException when the input flag is missing, before any
            // event is tracked or state is changed.
            val isFinalCohortCheck = isFinalCohortCheck()
            logMessage("Account not in cohort for rewrite migration, is final check = $isFinalCohortCheck")
            val analyticsEvent = when (isFinalCohortCheck) {
                true -> AnalyticsEvents.REWRITE_COHORT_FINAL_FAILED
                else -> AnalyticsEvents.REWRITE_COHORT_FAILED
            }

            // Track why the failure occurred
            val analyticsParams = cohortStatus.getDetails()
            // The details event is tracked even when testing or stopped.
            clientState.trackEvent(analyticsEvent, analyticsParams)

            // Skipping this block leaves state and version unsaved, but failure is still returned.
            if (!isTesting && !isStopped) {
                // Save the rewrite version
                clientState.rewriteVersion = clientState.migrationState.version

                // Update our current state and track any final check failure
                clientState.syncState = if (isFinalCohortCheck) SyncState.ERROR else SyncState.SYNCED
                if (isFinalCohortCheck) {
                    logMessage("Final cohort check failed.")
                    clientState.trackEvent(
                        AnalyticsEvents.REWRITE_FINAL_CHECK_FAILED,
                        errorMapOf(SyncError.notInCohort())
                    )
                }
                clientState.save()
            }
            // A failure result ends this work without a retry, and work chained after it does not
            // run.
            return Result.failure()
        }

        logMessage("Finished cohort check. Account in Cohort!")

        // Update our current state
        if (!isStopped && !isTesting && !isFinalCohortCheck()) {
            // When testing or stopped, neither branch applies and the state stays as it was, yet
            // the save below still runs.
            clientState.syncState = SyncState.ELIGIBLE
        } else if (!isStopped && !isTesting && isFinalCohortCheck()) {
            clientState.syncState = SyncState.PREPARED
        }

        // Unlike the failure path, this save runs whether or not the worker is testing or stopped.
        clientState.save()
        return Result.success()
    }

    fun isFinalCohortCheck(): Boolean {
        // The check requires both the key and a Boolean value, so getBoolean's default of false is
        // never what is returned.
        if (!inputData.hasKeyWithValueOfType<Boolean>(INPUT_DATA_CONTAINS_FINAL_COHORT)) {
            logMessage("Missing input for Rewrite cohort worker")
            throw IllegalStateException("Missing input for Rewrite cohort worker")
        }
        return inputData.getBoolean(INPUT_DATA_CONTAINS_FINAL_COHORT, false)
    }

    companion object {
        private const val INPUT_DATA_CONTAINS_FINAL_COHORT = "IS_FINAL_COHORT_CHECK"

        /**
         * Builds the cohort check request. There are two scenarios:
         *
         * 1) This is our first cohort check, which sets our state to
         *    [SyncState.ELIGIBLE].
         * 2) This is our final cohort check, which sets our state to
         *    [SyncState.PREPARED].
         */
        fun buildCohortRequest(isTesting: Boolean, isFinalCheck: Boolean): OneTimeWorkRequest {
            // This flag is what runMigration reads to pick between ELIGIBLE and PREPARED, and it
            // is merged with the test-only flag below.
            val inputData = workDataOf(
                INPUT_DATA_CONTAINS_FINAL_COHORT to isFinalCheck
            )

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Mark the request as test-only when needed, keeping the given input
            val requestData = workDataOf(
                "REWRITE_MIGRATION_WORKER_TEST_ONLY" to isTesting,
                *inputData.keyValueMap.map { (key, value) -> key to value }.toTypedArray()
            )

            // The name tag lets the cohort request be told apart from other requests that share
            // the migration tag.
            return OneTimeWorkRequestBuilder<RewriteCohortWorker>()
                .setInputData(requestData)
                .setConstraints(constraints)
                .addTags("REWRITE_MIGRATION_WORKER_TAG", "name:cohort")
                .build()
        }
    }
}
