/*
 * Tracks the state of a rewrite migration for one account and, once the account is migrated,
 * schedules cleanup and log-upload background jobs. Profile, registration, device and tracking
 * values are read lazily from an account manifest that is fetched by blocking on a Single, so the
 * first read of any of them can block. Client migration status is cached in a field and written
 * back into the manifest record under the manifest lock and a transaction. Shared preferences hold
 * deleted ids and the cleanup app version. Analytics events carry a common set of status
 * properties built from the same records.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.AnyThread
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import androidx.core.content.edit
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.galtetor.app.App
import com.galtetor.app.migration.rewrite.worker.RewriteCleanupWorker
import com.galtetor.app.migration.rewrite.worker.RewriteLogUploadWorker
import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.db.MediaFileDocument
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.rxkotlin.Flowables
import java.io.File

class CleanupManager(
    context: Context,
    accountManifestSingle: Single<AccountManifest>,
    migrationPreferences: MigrationTimeStore,
    analytics: Analytics2,
    mediaRepository: MediaRepository,
    mediaDbReplicator: MediaDatabaseReplicator,
    workManager: WorkManager,
    mediaSyncManager: MediaSyncManager,
    manifestRepositoryLazy: Lazy<ManifestCache>,
    loggerLazy: Lazy<RewriteMigrationLogger>
) {
    private val context: Context = context
    private val accountManifestSingle: Single<AccountManifest> = accountManifestSingle
    private val migrationPreferences: MigrationTimeStore = migrationPreferences
    private val analytics: Analytics2 = analytics
    private val mediaRepository: MediaRepository = mediaRepository
    private val mediaDbReplicator: MediaDatabaseReplicator = mediaDbReplicator
    private val workManager: WorkManager = workManager
    private val mediaSyncManager: MediaSyncManager = mediaSyncManager

    /**
     * Each lazy below is computed once, under synchronization, on first read; the companion
     * helpers receive the manager because the lambdas run before the fields are used.
     */
    private val appIdLazy = createSynchronizedLazy { readAppId(this) }

    val appId: String by appIdLazy

    /**
     * First read blocks the calling thread on accountManifestSingle; every record-based lazy below
     * goes through this one.
     */
    private val accountManifestLazy = createSynchronizedLazy { readAccountManifest(this) }

    val accountManifest: AccountManifest by accountManifestLazy

    private val migrationStatusLazy = createSynchronizedLazy { readMigrationStatus(this) }

    private val migrationStatus: AccountRecord by migrationStatusLazy

    private val migrationRecordLazy = createSynchronizedLazy { readMigrationRecord(this) }

    private val migrationRecord: AppRegistration by migrationRecordLazy

    private val trackingIdLazy = createSynchronizedLazy { readTrackingId(this) }

    private val trackingId: String by trackingIdLazy

    private val deviceIdLazy = createSynchronizedLazy { readDeviceId(this) }

    val deviceId: String by deviceIdLazy

    private val manifestRepositoryLazy: Lazy<ManifestCache> = manifestRepositoryLazy

    private val manifestRepository: ManifestCache by manifestRepositoryLazy

    private val loggerLazy: Lazy<RewriteMigrationLogger> = loggerLazy

    private val logger: RewriteMigrationLogger by loggerLazy

    /**
     * Evaluated during construction, so building a CleanupManager already blocks on the account
     * manifest; it must stay below the lazy declarations it reads, or their delegates would still
     * be null here.
     */
    private var clientMigrationStatus = migrationRecord.clientMigrationStatus

    private val cleanupPreferencesLazy =
            createSynchronizedLazy { openCleanupPreferences(this) }

    private val cleanupPreferences: SharedPreferences by cleanupPreferencesLazy

    private val migrationPrefsLazy =
            createSynchronizedLazy { openMigrationPreferences(this) }

    private val migrationSharedPreferences: SharedPreferences by migrationPrefsLazy

    /**
     * Reads the key that clearDeletedIds removes, and returns an empty set when nothing is stored.
     */
    fun deletedIds(): Set<String> = migrationSharedPreferences.getStringSet("deleted-ids", setOf()) ?: setOf()

    @VisibleForTesting
    fun observeMigrationStatus(): Flowable<AccountMediaTuple<Int, Int, Boolean>> {
        val primaryManifest = manifestRepository.loadManifest(ManifestKind.PRIMARY.id)
        // Progress streams keep only the latest value when the combiner is slow.
        val primaryProgress = primaryManifest
            .flatMapObservable(StorageManifest::observeMediaUploadProgress).toFlowable(BackpressureStrategy.LATEST)
        // Starts with an empty change set so that combineLatest, which waits for every source, can
        // emit before any real record event arrives.
        val primaryChanges = primaryManifest
            .flatMapPublisher { it.eventsFlowable }
            .startWith(Flowable.just(RecordChanges.createEmpty()))
        val fakeManifest = manifestRepository.loadManifest(ManifestKind.FAKE.id)
        val fakeProgress = fakeManifest
            .flatMapObservable(StorageManifest::observeMediaUploadProgress).toFlowable(BackpressureStrategy.LATEST)
        val fakeChanges = fakeManifest
            .flatMapPublisher { it.eventsFlowable }
            .startWith(Flowable.just(RecordChanges.createEmpty()))

        // Only the manifests are compared; the other sources just trigger a re-evaluation
        return Flowables.combineLatest(
            primaryManifest.toFlowable(),
            fakeManifest.toFlowable(),
            primaryProgress,
            fakeProgress,
            primaryChanges,
            fakeChanges
        ) { primary, fake, _, _, _, _ -> combineManifests(this, primary, fake) }
    }

    companion object {
        private const val KEY_DEVICE_COUNT = "device count"
        private const val KEY_CLIENT_MIGRATION_STATUS = "client migration status"
        private const val KEY_SERVER_MIGRATION_STATUS = "server migration status"
        private const val KEY_SERVER_ERROR_CODE = "server error code"
        private const val KEY_SERVER_ERROR_REASON = "server error reason"
        private const val KEY_DEVICE_ID = "device id"
        private const val KEY_TRACKING_ID = "tracking id"
        private const val KEY_REWRITE_STATUS = "rewrite status"
        private const val KEY_RAW_REWRITE_STATUS = "raw rewrite status"

        private const val KEY_PREVIOUS_CLIENT_MIGRATION_STATUS = "previous client migration status"

        private const val KEY_CLEANUP_APP_VERSION = "CLEANUP_APP_VERSION"

        private const val KEY_MIGRATION_STATE = "migration"
        private const val KEY_MIGRATION_DELETED_IDS = "deleted-ids"

        private const val CLEANUP_UNIQUE_NAME = "REWRITE_MIGRATION_CLEANUP_UNIQUE_NAME"
        private const val TEST_RESET_CLEANUP_UNIQUE_NAME = "REWRITE_MIGRATION_CLEANUP_TEST_UNIQUE_NAME"
        private const val TEST_LOG_UPLOAD_UNIQUE_NAME = "REWRITE_MIGRATION_LOG_UPLOAD_TEST_UNIQUE_NAME"

        private fun openMigrationPreferences(manager: CleanupManager) =
            manager.context.sharedPreferences(KEY_MIGRATION_STATE)

        private fun openCleanupPreferences(manager: CleanupManager) =
            manager.context.sharedPreferences("CLEANUP_PREFS")

        private fun readTrackingId(manager: CleanupManager) =
            manager.accountManifest.profileRecord.trackingId2

        private fun readAccountManifest(manager: CleanupManager) =
            manager.accountManifestSingle.blockingGet()

        private fun readMigrationStatus(manager: CleanupManager) =
            manager.accountManifest.getProfileRecord()

        private fun readAppId(manager: CleanupManager) =
            Entitlements.resolveAppId(manager.context, manager.accountManifestSingle)

        private fun readDeviceId(manager: CleanupManager) =
            manager.migrationRecord.deviceId

        private fun readMigrationRecord(manager: CleanupManager) =
            manager.accountManifest.getOwnAccountRecord()

        /**
         * Forwards to the private instance method so the combiner lambda can reach it from the
         * companion.
         */
        private fun combineManifests(
            manager: CleanupManager,
            primaryManifest: MediaManifest,
            secondaryManifest: MediaManifest
        ) = manager.compareManifests(primaryManifest, secondaryManifest)
    }

    /**
     * Sums counts across both manifests; all() is true on empty lists, so two empty manifests give
     * (0, 0, true), and a single incomplete file in either makes the flag false.
     */
    private fun compareManifests(
        primaryManifest: MediaManifest,
        secondaryManifest: MediaManifest
    ): AccountMediaTuple<Int, Int, Boolean> {
        val folderRecordsA = primaryManifest.getFolderRecords()
        val folderRecordsB = secondaryManifest.getFolderRecords()
        val fileRecordsA = primaryManifest.getAllFileRecords()
        val fileRecordsB = secondaryManifest.getAllFileRecords()
        val complete = fileRecordsA.all { it.isComplete() } && fileRecordsB.all { it.isComplete() }
        return AccountMediaTuple(
            folderRecordsA.size + folderRecordsB.size,
            fileRecordsA.size + fileRecordsB.size,
            complete
        )
    }

    @AnyThread
    fun log(message: String, logToFile: Boolean = true) {
        logger.logMessage(message, logToFile)
    }

    /** Flushes the migration log and merges its chunks into one file to upload. */
    @WorkerThread
    fun finishLogFile(): File? = logger.finishLogFile()

    @WorkerThread
    fun getManifest(manifestId: String): MediaManifest = manifestRepository.loadManifest(manifestId).blockingGet()

    @VisibleForTesting
    fun enqueueCleanupForTest() {
        val request = RewriteCleanupWorker.createRequest(isTesting = true)
        // KEEP leaves an already pending or running job under this name in place and drops the new
        // request.
        workManager.enqueueUniqueWork(TEST_RESET_CLEANUP_UNIQUE_NAME, ExistingWorkPolicy.KEEP, request)
    }

    @VisibleForTesting
    fun enqueueLogUploadForTest() {
        val request = RewriteLogUploadWorker.buildRequest(isTesting = true, deleteLogFiles = true)
        // This uses its own unique name, so it does not collide with the test cleanup.
        workManager.enqueueUniqueWork(TEST_LOG_UPLOAD_UNIQUE_NAME, ExistingWorkPolicy.KEEP, request)
    }

    @AnyThread
    fun trackAnalytics(event: AnalyticsEvent, properties: Map<String, Any> = mapOf()) {
        // Caller properties come second in the map sum, so they override the shared properties on
        // duplicate keys; the log line is kept out of the log file.
        val props = analyticsProperties() + properties
        log("Report ${event.eventName} with properties $props", false)
        analytics.track(event, props)
    }

    fun resetMediaDb() {
        mediaDbReplicator.reset()
    }

    @VisibleForTesting
    fun observeMediaCounts(): Flowable<Pair<Int, Int>> = mediaRepository.observeProgress()

    fun setCleanupAppVersion(value: Int) {
        cleanupPreferences.edit {
            putInt(KEY_CLEANUP_APP_VERSION, value)
        }
    }

    @Synchronized
    fun setClientMigrationStatus(value: MigrationState) {
        // For example, current value 5 and requested 3: if 5 is not revertable and 3 is not an
        // error, the call logs and throws IllegalStateException.
        if (value.value < clientMigrationStatus.value &&
            !clientMigrationStatus.isRevertable() &&
            !value.isError()
        ) {
            val error = "Client setting invalid migration status value from " +
                "$clientMigrationStatus to $value"
            log(error)
            throw IllegalStateException(error)
        }
        val previous = clientMigrationStatus
        // Repeated updates with the same status neither write the manifest nor send analytics.
        if (previous == value) {
            log("De-duping client migration status update for $value")
            return
        }
        log("Changing client status from $previous to $value")
        val manifest = accountManifest
        // The record change is wrapped in a manifest transaction under the manifest lock, and
        // endTransaction runs even if the assignment throws.
        synchronized(manifest.lock) {
            manifest.beginTransaction(true, 10038)
            try {
                migrationRecord.clientMigrationStatus = value
            } finally {
                manifest.endTransaction(null)
            }
        }
        // The cache is updated only after the record write, so a failed write leaves the previous
        // status in place.
        clientMigrationStatus = value
        trackAnalytics(
            AnalyticsEvent2.migrationRewriteClientStateChange,
            mapOf(KEY_PREVIOUS_CLIENT_MIGRATION_STATUS to previous.toAnalyticString())
        )
    }

    @WorkerThread
    fun applyMediaChanges(
        addedAlbums: List<AlbumDocument>,
        updatedAlbums: List<AlbumDocument>,
        removedAlbums: List<AlbumDocument>,
        addedFiles: List<MediaFileDocument>,
        updatedFiles: List<MediaFileDocument>,
        removedFiles: List<MediaFileDocument>
    ) {
        mediaRepository.applyChanges(
            addedAlbums, updatedAlbums, removedAlbums,
            addedFiles, updatedFiles, removedFiles
        )
    }

    @WorkerThread
    @Synchronized
    fun scheduleMigrationCleanup() {
        val status = rewriteStatus()
        if (status != RewriteStatus.REWRITE_MIGRATED) {
            log("Rewrite status for client is not migrated, ${rewriteStatus()}", false)
            return
        }
        if (currentClientStatus() == MigrationState.UNKNOWN) {
            log("Cleanup not required, ${currentClientStatus()}", false)
            return
        }
        if (currentClientStatus().isCleanupFinished()) {
            log(
                "Cleanup finished, ${currentClientStatus()}, " +
                    "no cleanup worker needed",
                false
            )
            return
        }
        // Any failure while resetting existing work is only logged, and the cleanup chain is still
        // queued below.
        try {
            log("Cleaning up all workers post migration", logToFile = true)
            // result.get() blocks until WorkManager finishes the cancel; cancelling before the
            // enqueue below keeps the new cleanup chain from being cancelled too.
            if (workManager.cancelAllWork().result.get() != null) {
                log("Cancelled all workers booting into Rewrite...", logToFile = true)
            }
            if (workManager.pruneWork().result.get() != null) {
                log("Pruned all workers...", logToFile = true)
            }
            if (Entitlements.isSyncEnabled(accountManifest)) {
                log("Restarting sync queue..", logToFile = true)
                mediaSyncManager.start()
            }
            log("Requeue periodic analytics flush worker...", logToFile = true)
            App.appConfig.requeueAnalyticsFlush()
        } catch (ex: Throwable) {
            log("Failed preparing workers post migration: $ex", logToFile = true)
        }
        log("Queueing Rewrite migration cleanup worker", logToFile = true)
        val cleanupRequest = RewriteCleanupWorker.createRequest()
        val logRequest = RewriteLogUploadWorker.buildRequest(deleteLogFiles = true)
        // The log upload starts only after the cleanup worker completes; KEEP means a second call
        // while the chain exists keeps the existing one.
        workManager
                .beginUniqueWork(CLEANUP_UNIQUE_NAME, ExistingWorkPolicy.KEEP, cleanupRequest)
                .then(logRequest)
                .enqueue()
    }

    fun clearDeletedIds() {
        migrationSharedPreferences.edit {
            remove(KEY_MIGRATION_DELETED_IDS)
        }
    }

    @Synchronized
    fun currentClientStatus(): MigrationState {
        clientMigrationStatus = migrationRecord.clientMigrationStatus
        return clientMigrationStatus
    }

    fun rewriteStatus(): RewriteStatus {
        return migrationStatus.rewriteStatus2
    }

    fun rawRewriteStatus(): RewriteStatus {
        return migrationStatus.actualRewriteStatus2
    }

    /**
     * Calls currentClientStatus, so building these properties also refreshes the cached client
     * status.
     */
    fun analyticsProperties(): Map<String, Any> {
        return mapOf(
            KEY_DEVICE_ID to deviceId,
            KEY_TRACKING_ID to migrationStatus.trackingId2,
            KEY_CLIENT_MIGRATION_STATUS to currentClientStatus().toAnalyticString(),
            KEY_SERVER_MIGRATION_STATUS to serverMigrationStatus().toAnalyticsString(),
            KEY_SERVER_ERROR_CODE to migrationStatus.serverMigrationError2.code,
            KEY_SERVER_ERROR_REASON to migrationStatus.serverMigrationError2.reason,
            KEY_DEVICE_COUNT to accountManifest.deviceCount,
            KEY_REWRITE_STATUS to rewriteStatus().value,
            KEY_RAW_REWRITE_STATUS to rawRewriteStatus().value
        )
    }

    fun serverMigrationStatus(): SyncState2 {
        return migrationStatus.serverMigrationStatus2
    }

    @WorkerThread
    fun localAlbums(): List<AlbumDocument> = mediaRepository.albumDocuments

    @WorkerThread
    fun localMediaFiles(): List<MediaFileDocument> = mediaRepository.mediaFileDocuments

    fun migrationPreferencesTimestamp() = migrationPreferences.getMigrationTime()
}
