/*
 * Runs a periodic background check of the rewrite migration. Each run first checks whether the app
 * already uses the rewrite, and if so cancels the unique periodic work. Otherwise it syncs the
 * account manifest and then asks the migration controller to evaluate the migration status. The
 * companion builds the matching periodic request, which runs only while the device has a network
 * connection.
 */
package com.galtetor.app.migration.rewrite.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.galtetor.app.App
import com.galtetor.core.worker.BaseWorker
import java.util.concurrent.TimeUnit
import unnamed.AppLog
import com.galtetor.app.migration.rewrite.RewriteMigrationController

/**
 * Worker that periodically checks the account manifest for the rewrite migration status
 */
class RewriteProgressCheckWorker(context: Context, workerParams: WorkerParameters) : BaseWorker(context, workerParams) {

    private val workManager: WorkManager by lazy { App.coreModule.workManager }
    private val rewriteManager: RewriteMigrationController by lazy { App.session.rewriteMigrationController }

    override fun performWork(): Result {
        AppLog.tag("RewriteMigrationLogger").log("Running periodic rewrite migration check")
        if (App.instance.rewriteManager.shouldUseRewrite("Rewrite migration progress check worker")) {
            AppLog.tag("RewriteMigrationLogger").log("App is in Rewrite mode, stopping periodic migration status checks")
            // Cancelling the unique work by name is what stops later runs; the failure result only
            // ends this one.
            workManager.cancelUniqueWork("REWRITE_MIGRATION_CHECK_UNIQUE_NAME")
            return Result.failure()
        }
        logStatus("Syncing account manifest to pull latest migration state")
        App.accountStore.accountManifests.manifestV2.sync() // Download the latest manifest
        logStatus("Checking rewrite migration status from worker")
        // The sync must finish before this check so the controller reads the freshly downloaded
        // migration state.
        rewriteManager.shouldBlockMigration()
        return Result.success()
    }

    /**
     * Logs the passed in [message] through the rewrite manager
     */
    private fun logStatus(message:String){
        rewriteManager.log("$message")
    }

    companion object {
        /**
         * Builds a [PeriodicWorkRequest] with the required network connection,
         * and uses [TimeUnit.MILLISECONDS] as the time unit
         * with an interval of 15 minutes
         */
        fun buildPeriodicRequest(): PeriodicWorkRequest {
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

            // 15 × 60 × 1000 = 900,000 ms, i.e. 15 minutes, which is also WorkManager's minimum
            // periodic interval.
            return PeriodicWorkRequest.Builder(
                    RewriteProgressCheckWorker::class.java,
                    15L * 60L * 1000L,
                    TimeUnit.MILLISECONDS
            )
                    .addTag("REWRITE_MIGRATION_WORKER_TAG")
                    .setConstraints(constraints)
                    .build()
        }
    }
}
