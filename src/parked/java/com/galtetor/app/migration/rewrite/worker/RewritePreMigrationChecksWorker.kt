/*
 * Decides whether an account may start the migration yet, as a WorkManager job that returns
 * success to proceed or failure to postpone. runMigration applies its gates in order and stops at
 * the first one that fails: account age, app open count, premium expiry and pending downloads.
 * When the pre-migration check is disabled for the account, every gate is skipped and the job
 * succeeds.
 */
package com.galtetor.app.migration.rewrite.worker

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import java.util.Date
import unnamed.AppUsage
import unnamed.DateUtils

class RewritePreMigrationChecksWorker(private val context: Context, workerParams: WorkerParameters) : BaseRewriteMigrationLegacyWorker(
    context,
    workerParams
) {
    @SuppressLint("RestrictedApi")
    override fun runMigration(isTesting: Boolean): Result {
        if (!clientState.isPreMigrationCheckEnabled()) {
            log("Pre-migration checks for account is bypassed proceeding...")
            return Result.success()
        }

        // The stored creation time is treated as seconds and scaled to milliseconds. A value of 0
        // or less gives null, so daysSinceSignUp falls back to 0 and the age gate postpones: a
        // createdAt of 0 gives 0 days, which is below 7.
        val accountCreatedAt = AppUsage.accountCreatedAt(context).takeIf {
            it > 0
        }?.let {
            Date(it * 1000L)
        }
        val daysSinceSignUp = accountCreatedAt?.let { DateUtils.daysSince(it) } ?: 0

        if (daysSinceSignUp < 7) {
            log("Migration postponed, client logged in / signed up less than 7 days ago: $daysSinceSignUp")
            return Result.failure()
        }

        val numberOfOpens = AppUsage.appOpenCount(context)
        if (numberOfOpens < 10) {
            log("Migration postponed, app opened less than 10 times: $numberOfOpens")
            return Result.failure()
        }

        val premiumExpiresAt = clientState.account().premiumExpiresAt()
        // Any non-zero expiry time postpones, whether it lies in the past or the future; only 0
        // lets the run continue.
        if (premiumExpiresAt != 0L) {
            log("Account premium is about to expire at some point, postpone migration")
            return Result.failure()
        }

        val engagement = clientState.downloadStatus()
        // A null download status counts as nothing pending.
        if (engagement != null && engagement.pendingCount() > 0) {
            log("Migration postponed, there are ${engagement.pendingCount()} pending downloads")
            return Result.failure()
        }


        return Result.success()
    }

    companion object {
        /**
         * The request has the same shape as the migration worker's and shares its tag, so both
         * match REWRITE_MIGRATION_WORKER_TAG; the name tag becomes name:pre migration checks.
         */
        fun createRequest(isTesting: Boolean): OneTimeWorkRequest {
            val workName = "pre migration checks"
            val workTag = "REWRITE_MIGRATION_WORKER_TAG"

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val inputData = listOf(Pair("REWRITE_MIGRATION_WORKER_TEST_ONLY", isTesting))
                .plus(Data.EMPTY.keyValueMap.toList())
                .fold(Data.Builder()) { builder, data ->
                    builder.put(data.first, data.second)
                }
                .build()

            return OneTimeWorkRequest.Builder(RewritePreMigrationChecksWorker::class.java)
                .setInputData(inputData)
                .setConstraints(constraints)
                .addTag(workTag)
                .let { builder ->
                    listOf("name:$workName")
                        .fold(builder) { b, t ->
                            b.addTag(t)
                        }
                }
                .build()
        }
    }
}
