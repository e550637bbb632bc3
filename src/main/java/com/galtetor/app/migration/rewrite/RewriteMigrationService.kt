/*
 * Runs the account migration as an Android service whose work happens on one dedicated thread,
 * posted once from onCreate. runMigration checks the account, waits for network and for
 * ImportExportService to go idle, then moves the controller's clientState through SYNCED,
 * ELIGIBLE, PREPARED, MIGRATING and MIGRATED. Each stage runs only if clientState is at that
 * stage, so a state already past a stage skips it. Server progress is polled by
 * waitForServerStatus, and worker results decide whether a stage succeeded. The controller and
 * network monitor come lazily from App, and the run's exit paths call stopSelf.
 */
package com.galtetor.app.migration.rewrite

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.work.ListenableWorker
import com.galtetor.app.App
import com.galtetor.app.service.ImportExportService
import io.reactivex.BackpressureStrategy
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import unnamed.MigrationErrors
import unnamed.AccountPolicy
import unnamed.AnalyticsEvents
import unnamed.BlobUploadableMedia
import unnamed.ChunkedBlobDownload
import unnamed.ColorRes
import unnamed.ContextColors
import unnamed.DrawableIds
import unnamed.FileKind
import unnamed.MediaRecord
import unnamed.MigrationState
import unnamed.MipmapDownloadWorker
import unnamed.NetworkMonitor
import unnamed.RequestSigner
import unnamed.RewriteDataWorker
import unnamed.RewriteMigrationWorker
import unnamed.StringRes
import unnamed.SyncState2 as SyncState
import unnamed.TaskState
import unnamed.WorkerRunner
import unnamed.getNotificationManager
import unnamed.isOreo
import unnamed.isQ

class RewriteMigrationService : Service() {

    companion object {
        /**
         * Used by threadFactory, so the executor's single worker thread gets this name and the
         * maximum priority.
         */
        private fun newMigrationThread(runnable: Runnable): Thread {
            val thread = Thread(runnable)
            thread.name = "migration-thread"
            thread.priority = Thread.MAX_PRIORITY
            return thread
        }

        /**
         * The migration is launched from onCreate, not onStartCommand, so starting the service
         * again while it is alive does not begin a second run.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, RewriteMigrationService::class.java)
        }
    }

    /**
     * Resolved on first access from App.session. onDestroy also reads it, so it is created there
     * if nothing used it before.
     */
    private val migrationControllerLazy = lazy { buildMigrationController() }
    private val migrationController: RewriteMigrationController by migrationControllerLazy

    private val threadFactory = ThreadFactory { runnable -> newMigrationThread(runnable) }
    /**
     * Only one task is ever submitted per service instance, so a single thread is enough and keeps
     * the migration off the main thread.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor(threadFactory)

    private val networkMonitorLazy = lazy { buildNetworkMonitor() }
    private val networkMonitor: NetworkMonitor by networkMonitorLazy

    /**
     * The service is only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        logMessage("Migration service started")

        // Promotes the service before the long work is queued. Below Oreo this does nothing.
        startForegroundSafely()

        try {
            executor.execute {
                runMigrationSafely()
            }
        } catch (e: Throwable) {
            // Reached if execute rejects the task. The migration never ran, so the service reports
            // the error and stops itself.
            migrationController.reportClientError(MigrationErrors.serviceError, "Error executing migration service", e, mapOf())

            // force stop the service
            stopSelf()
        }
    }

    /**
     * Reports the start event, then wraps runMigration so that any throwable escaping it is
     * reported and ends the service instead of dying silently on the executor thread.
     */
    private fun runMigrationSafely() {
        migrationController.report(AnalyticsEvents.MIGRATION_SERVICE_STARTED)

        try {
            runMigration()
        } catch (e: Throwable) {
            migrationController.reportClientError(MigrationErrors.serviceError, "Error executing migration service", e, mapOf())

            // force stop the service
            stopSelf()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // shutdown does not interrupt a running task, so a migration still in progress keeps going
        // on its thread after the service is destroyed.
        executor.shutdown()

        migrationController.report(AnalyticsEvents.MIGRATION_SERVICE_STOPPED)
    }

    @SuppressLint("CheckResult")
    private fun runMigration() {
        // Holds a throwable from the stage sequence so handleFailure can classify it after the try
        // block.
        var failure: Throwable? = null

        logMessage("Migration service starting")

        // Wait for the app to be initialized. If that fails, directly exit.
        try {
            // Blocks until the account manifest loads. On error the service exits without setting
            // an error state or reporting anything.
            App.accountComponent().accountManager().manifestSingle().blockingGet()
        } catch (e: Throwable) {
            stopSelf()

            return
        }

        logMessage("App is initialized")

        // Stop if not scoped storage migrated
        if (!migrationController.isFileSyncEnabled) {
            logMessage("Not scoped storage migrated, finishing migration")
            migrationController.setMigrationState(TaskState.ERROR)
            stopSelf()
            return
        }

        // Get tracking ID
        val trackingId = migrationController.accountManifest.profileRecord.trackingId2

        // A blank tracking ID sets the task state to ERROR before stopping.
        if (trackingId.isBlank()) {
            logMessage("Missing tracking ID for account")
            migrationController.setMigrationState(TaskState.ERROR)
            stopSelf()
            return
        }

        logMessage("Validated tracking ID: $trackingId")

        // Get couchbaseId
        val couchbaseId = AccountPolicy.getCouchbaseOwnerId(this, App.appComponent().accountManifests().primary())
        // A blank Couchbase owner ID is handled the same way as a blank tracking ID.
        if (couchbaseId.isBlank()) {
            logMessage("Missing Couchbase ID for $trackingId")
            migrationController.setMigrationState(TaskState.ERROR)
            stopSelf()
            return
        }

        logMessage("Validated Couchbase ID: $couchbaseId")

        // wait for the network
        networkMonitor.waitForNetwork(30, { logStartupMessage(it) })

        try {
            // Sync errors are ignored here. Later steps read the controller state whether or not
            // this sync succeeded.
            migrationController.ensureAccountSynced()
        } catch (e: Throwable) {
            // ignore
        }

        // Wait up to 10 seconds for ImportExportService to become idle
        try {
            // Blocks until a status shows no other and no export operations. After 10000 ms the
            // timeout error is swallowed, so the migration proceeds after at most about ten
            // seconds either way.
            ImportExportService.getStatusFlowable()
                    .filter { it.otherCount <= 0 && it.exportCount <= 0 }
                    .timeout(10000L, TimeUnit.MILLISECONDS)
                    .blockingFirst()
        } catch (e: Throwable) {
            // ignore, just proceed
        }

        // migration started
        if (migrationController.clientState == MigrationState.UNKNOWN) {
            // UNKNOWN counts as a fresh start. Moving it to SYNCED lets the SYNCED stage below run
            // in this same pass.
            migrationController.handleAccountEvent(MigrationState.SYNCED)
        }

        try {
            // reset a failed migration
            if (migrationController.clientState == MigrationState.ERROR ||
                migrationController.serverState == SyncState.SERVER_FAILED) {
                // Reset path: send ERROR, sync, then send SYNCED. waitForServerStatus is then
                // called with reportServerFailed false, so a lingering SERVER_FAILED does not
                // throw. If SYNCED is not reached within 60000 ms, a TimeoutException goes to
                // handleFailure as serverResetTimeout.
                networkMonitor.waitForNetwork()

                // reset the error on the server
                migrationController.handleAccountEvent(MigrationState.ERROR)

                try {
                    migrationController.ensureAccountSynced()
                } catch (e: Throwable) {
                    // ignore any sync errors here
                }

                // restart the sync
                migrationController.handleAccountEvent(MigrationState.SYNCED)

                // Wait up to 60 seconds for the server to be synced
                waitForServerStatus(SyncState.SYNCED, false, 60 * 1000L)
            }

            try {
                // The manifests are refreshed only if runFileSync did not throw. Either failure is
                // ignored.
                migrationController.runFileSync()
                migrationController.refreshManifests()
            } catch (e: Throwable) {
                // ignore any sync errors here
            }

            if (migrationController.clientState == MigrationState.SYNCED) {
                val request1 = MipmapDownloadWorker.create()
                val request2 = RewriteDataWorker.createSpec()
                // Both workers run through WorkerRunner. Any result other than success marks the
                // error and exits directly, bypassing handleFailure.
                val result = WorkerRunner.runAll(this, listOf(request1, request2))

                if (result != ListenableWorker.Result.success()) {
                    migrationController.setMigrationState(TaskState.ERROR)
                    migrationController.handleAccountEvent(MigrationState.ERROR)
                    stopSelf()
                    return
                }

                // Runs before ELIGIBLE is sent. Download failures are only counted and never block
                // the transition.
                downloadMissingOriginals()

                // ready to perform the migration
                migrationController.handleAccountEvent(MigrationState.ELIGIBLE)
            }

            if (migrationController.clientState == MigrationState.ELIGIBLE) {
                // Uses the defaults: no timeout, and SERVER_FAILED throws ServerErrorException.
                // Because the stage checks are sequential ifs, one pass can go SYNCED to ELIGIBLE
                // to PREPARED to MIGRATING.
                waitForServerStatus(SyncState.FILES_PREPARED)

                migrationController.handleAccountEvent(MigrationState.PREPARED)
            }

            // prepared for migration
            if (migrationController.clientState == MigrationState.PREPARED) {
                waitForServerStatus(SyncState.FILES_MIGRATED)

                migrationController.handleAccountEvent(MigrationState.MIGRATING)
            }


            // files are migrated
            if (migrationController.clientState == MigrationState.MIGRATING) {
                // run a migration worker
                val request = RewriteMigrationWorker.create()
                // Same handling as the earlier worker run: a non-success result sets ERROR on both
                // task and client state and stops without handleFailure.
                val result = WorkerRunner.runAll(this, listOf(request))

                if (result != ListenableWorker.Result.success()) {
                    migrationController.setMigrationState(TaskState.ERROR)
                    migrationController.handleAccountEvent(MigrationState.ERROR)
                    stopSelf()
                    return
                }

                migrationController.handleAccountEvent(MigrationState.MIGRATED)
            }

            // Uses isAtLeast rather than equality, so a run that starts with the state already at
            // or past MIGRATED repeats leaving shared vaults, finishing and scheduling the log
            // upload.
            if (migrationController.clientState.isAtLeast(MigrationState.MIGRATED)) {
                migrationController.leaveSharedVaults()

                migrationController.setMigrationState(TaskState.FINISHED)

                migrationController.scheduleLogUpload()
            }
        } catch (e: Throwable) {
            failure = e
        }

        // A null failure does nothing, so a run that succeeded or stopped before MIGRATED just
        // stops.
        handleFailure(failure)

        stopSelf()
    }

    private fun buildMigrationController(): RewriteMigrationController {
        return App.session.rewriteMigrationController
    }

    private fun buildNetworkMonitor(): NetworkMonitor {
        return App.settings.networkMonitor
    }

    private fun startForegroundSafely() {
        // The data-sync service type is passed only from Q on. On Oreo through P the type is 0.
        if (isOreo()) {
            ServiceCompat.startForeground(this,
                    2137806188,
                    buildNotification(),
                    if (isQ()) ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else 0)
        }
    }

    @Throws(ServerErrorException::class, TimeoutException::class)
    fun waitForServerStatus(serverStatus: SyncState, reportServerFailed: Boolean = true, timeout: Long = Long.MAX_VALUE) {
        val startTime = System.currentTimeMillis()

        logMessage("Waiting for server to reach status $serverStatus")

        while (migrationController.serverState.value < serverStatus.value) {
            // wait for the network
            networkMonitor.waitForNetwork(30, { logWaitingStatus(it) })

            try {
                migrationController.ensureAccountSynced()
            } catch (e: Throwable) {
                // ignore any sync errors here
                logMessage("Failed to sync account manifest!")
            }

            // The server-failure check comes before the timeout check, so when both hold,
            // ServerErrorException wins.
            if (reportServerFailed &&
                    migrationController.serverState == SyncState.SERVER_FAILED) {
                logMessage("Detected server error")
                throw ServerErrorException()
            } else if (System.currentTimeMillis() - startTime >= timeout) {
                // fail if timeout expires
                throw TimeoutException()
            } else {
                // sleep and continue waiting
                try {
                    Thread.sleep(1000)
                } catch (e: Throwable) {
                    // ignore
                }
            }
        }

        logMessage("Server reached status $serverStatus")
    }

    private fun buildNotification(): Notification {
        // Oreo and later require the channel to exist before a notification posts to it. The ID
        // matches the one used in createNotificationBuilder.
        if (isOreo()) {
            val channelName = getString(StringRes.rewrite_migration_channel_name)
            val notificationChannel = NotificationChannel("com.galtetor.app.migration.rewrite.RewriteMigrationService",
                    channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.description = getString(StringRes.rewrite_migration_channel_description)

            // disable notification badges
            notificationChannel.setShowBadge(false)

            // create our channel
            getNotificationManager().createNotificationChannel(notificationChannel)
        }

        val title = getString(StringRes.rewrite_migration_notification_title)
        // setProgress(1, 0, true) shows an indeterminate progress bar.
        return createNotificationBuilder(this)
                .setContentTitle(title)
                .setTicker(title)
                .setGroup("com.galtetor.app.migration.rewrite.RewriteMigrationService")
                .setProgress(1, 0, true)
                .build()
    }

    /**
     * The channel ID must match the one buildNotification registers, or the notification has no
     * channel on Oreo and later.
     */
    private fun createNotificationBuilder(context: Context): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, "com.galtetor.app.migration.rewrite.RewriteMigrationService")
                .setColor(ContextColors.resolveColor(context, ColorRes.notification_accent))
                .setSmallIcon(DrawableIds.ic_notification)
    }

    private fun downloadMissingOriginals() {
        // Downloads the originals of the account's media whose local original file is missing or empty.
        val trackingId = migrationController.trackingId
        val manifestSources = migrationController.manifestSources
        val legacyRequestSigner = App.appComponent().accountManifests().manifestV2.createAccountAuth()
        val vaultStorage = App.appComponent().filesDir

        // find out which items are missing original data from the catalog
        val missingItems  = mutableListOf<MediaRecord>()

        // Collects matches from every manifest source. Records owned by someone other than
        // trackingId are skipped, and an exception while checking the file counts as missing, so
        // that item is downloaded.
        for (manifestSource in manifestSources) {
            val missingSoruceItems = manifestSource.recordsObservable
                    .ofType(MediaRecord::class.java)
                    .filter { media ->
                        if (media.owner != trackingId) {
                            false
                        } else {
                            try {
                                val stagedFiles = media.getOrCreateMipmap()
                                val originalFile = stagedFiles.getFile(FileKind.ORIGINAL)

                                // missing or zero byte original file
                                !originalFile.exists() ||
                                        !originalFile.isFile ||
                                        originalFile.length() == 0L
                            } catch (e: Throwable) {
                                // consider the file missing on errors
                                true
                            }
                        }
                    }
                    .toList()
                    .blockingGet()

            // add these items to the final list
            missingItems.addAll(missingSoruceItems)
        }

        // nothing is missing
        if (missingItems.isEmpty()) {
            return
        }

        logMessage("Downloading ${missingItems.size} missing shared originals")

        // start retrieving these items
        var downloaded = 0

        // Downloads one at a time, waiting for network before each. A failed item only lowers the
        // count; the loop continues.
        for (missingItem in missingItems) {
            // wait for the network
            networkMonitor.waitForNetwork()

            val status = networkMonitor.runWithRetry {
                downloadOriginal(missingItem, legacyRequestSigner, vaultStorage)
            }

            if (status.isSuccess) {
                downloaded += 1
            }
        }

        logMessage("Succesfully downloaded $downloaded out of ${missingItems.size} missing shared originals")
    }

    /**
     * Progress events are dropped with LATEST backpressure and ignoreElements, and the call blocks
     * until completion. A download error is thrown to the caller, which is runWithRetry here.
     */
    private fun downloadOriginal(media: MediaRecord,
                                 requestSigner: RequestSigner,
                                 vaultStorage: File) {
        ChunkedBlobDownload(
                BlobUploadableMedia(media),
                requestSigner,
                vaultStorage)
                .start()
                .toFlowable(BackpressureStrategy.LATEST)
                .ignoreElements()
                .blockingAwait()
    }

    /**
     * Maps the failure to a report: ServerErrorException goes to onServerError, TimeoutException
     * to serverResetTimeout, and anything else to serviceError.
     */
    private fun handleFailure(failure: Throwable?) {
        if (failure != null) {
            if (failure is ServerErrorException) {
                // explicitly indicate there was a server migration error
                migrationController.onServerError("migration")
            } else if (failure is TimeoutException) {
                migrationController.reportClientError(MigrationErrors.serverResetTimeout,
                        "Server failed to reset from error on time",
                        failure,
                        mapOf())
            } else {
                // some unknown failure, log it on the client
                migrationController.reportClientError(MigrationErrors.serviceError,
                        "Error executing migration service",
                        failure,
                        mapOf())
            }
        }
    }

    /**
     * Every log helper in this service funnels into the controller's log.
     */
    private fun logMessage(it: String) {
        migrationController.log(it)
    }

    private fun logStartupMessage(it: String) {
        logMessage(it)
    }

    private fun logWaitingStatus(it: String) {
        logMessage(it)
    }
}
