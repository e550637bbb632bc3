/*
 * Decides whether the blocking migration may run for the logged-in account, starts it as a
 * service, and keeps its status consistent for observers. Eligibility comes from a cohort
 * configuration chosen by getCohortConfig from debug flags or switchboard values, checked against
 * account facts in shouldBlockMigration. Client migration status lives in the account manifest and
 * is changed only through handleAccountEvent, which enforces ordering. Task state stays in memory,
 * while error count, local flags and vault ids live in one preferences file. Every state change
 * goes out as a BlockingMigrationStatus snapshot on a relay, and error paths report analytics and
 * queue a single log upload.
 */
package com.galtetor.app.migration.rewrite

import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.VisibleForTesting
import androidx.core.content.edit
import androidx.work.ExistingWorkPolicy
import com.galtetor.app.App
import com.galtetor.app.migration.rewrite.worker.RewriteLogUploadWorker
import com.galtetor.core.endpoints.sharing.SharedVaultApi
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.Single
import unnamed.MigrationErrors
import unnamed.AccountManifest
import unnamed.AccountPolicy
import unnamed.AlbumRecord
import unnamed.Analytics
import unnamed.AnalyticsEvent
import unnamed.AnalyticsEvents
import unnamed.AnalyticsKey
import unnamed.AppPreferences
import unnamed.AppRegistration
import unnamed.BlockingMigrationCohort
import unnamed.BlockingMigrationStatus
import unnamed.DebugFlags
import unnamed.DeviceUtils
import unnamed.FileKind
import unnamed.FileSyncManager
import unnamed.ManifestRepository2
import unnamed.MediaDbWriter
import unnamed.MigrationReplicatorResult
import unnamed.MigrationState
import unnamed.NetworkMonitor
import unnamed.ReplicationSession
import unnamed.RewriteMigrationLogger
import unnamed.RewriteMode
import unnamed.ScopedStorageMigrationManager
import unnamed.SharingPrefs
import unnamed.SignupStatus
import unnamed.SpaceSaver
import unnamed.SpaceSaverDbWriter
import unnamed.StorageManifest
import unnamed.SwitchboardConfigManager
import unnamed.SyncError
import unnamed.SyncState2
import unnamed.TaskState
import unnamed.toCodeReasonMap
import unnamed.sharedPreferences

/**
 * Extends MigrationRewriter, passing the shared collaborators to it and keeping private only those
 * this class uses directly (prefs, switchboard, replicator, analytics, scoped storage and sharing
 * API).
 */
class RewriteMigrationController(
    private val context: Context,
    private val accountManifestSingle: Single<AccountManifest>,
    private val manifestRepository: ManifestRepository2,
    migrationDb: MediaDbWriter,
    spaceSaverDb: SpaceSaverDbWriter,
    private val scopedStorageManager: ScopedStorageMigrationManager,
    fileSyncManager: FileSyncManager,
    private val analytics: Analytics,
    logger: RewriteMigrationLogger,
    private val replicator: ReplicationSession,
    spaceSaver: SpaceSaver,
    networkMonitor: NetworkMonitor,
    private val switchboard: SwitchboardConfigManager,
    private val sharedVaultApi: SharedVaultApi,
) :
    MigrationRewriter(
        context,
        accountManifestSingle,
        migrationDb,
        manifestRepository,
        spaceSaver,
        spaceSaverDb,
        logger,
        fileSyncManager,
        networkMonitor
    ) {

    /**
     * One preferences file holds the eligibility bitmask, error count, the two local flags and the
     * ids of vaults left; it is opened lazily, on first access.
     */
    private val prefs by lazy {
        context.sharedPreferences("rewrite_migration_prefs")
    }

    /**
     * Held only in memory, so each new controller starts at NONE; it changes only through
     * setMigrationState, which also publishes a new snapshot.
     */
    var migrationState2 = TaskState.NONE
        private set

    override val migrationState: RewriteMode
        get() = userData.rewriteStatus2

    private val accountId by lazy {
        AccountPolicy.getCouchbaseOwnerId(context, accountManifestSingle)
    }

    override val migrationTag: String
        get() = accountId

    override val rewriteProgress: SignupStatus
        get() = scopedStorageManager.getMigrationState()

    override val serverState: SyncState2
        get() = userData.serverMigrationStatus2

    /**
     * Blocks the calling thread until the shared-manifest observable completes, then returns every
     * manifest it emitted.
     */
    override val manifestSources: List<StorageManifest>
        get() = manifestRepository.observeSharedManifests()
            .toList()
            .blockingGet()

    /**
     * Requires both internal storage and a finished scoped-storage migration; either one alone
     * gives false.
     */
    override val isFileSyncEnabled: Boolean
        get() = scopedStorageManager.isInternalStorage() && scopedStorageManager.getMigrationState().isMigrated

    /**
     * Reads the actual rewrite status, not the one behind migrationState, so a finished rewrite
     * counts even if the two differ.
     */
    override val isMigrationComplete: Boolean
        get() = userData.serverMigrationStatus2 == SyncState2.SERVER_MIGRATED ||
                rawRewriteStatus == RewriteMode.REWRITE_MIGRATED

    val serverError: SyncError
        get() = userData.serverMigrationError2

    /**
     * Holds the eligibility bitmask last reported by shouldBlockMigration so the same failing
     * combination is not reported twice; starts at 0.
     */
    var lastEligibilityValue: Int
        get() = prefs.getInt("last-eligibility-value", 0)
        set(value) {
            prefs.edit {
                putInt("last-eligibility-value", value)
            }
        }

    // Current time in seconds
    override val lastSyncTime: Long
        get() = System.currentTimeMillis() / 1000


    /**
     * A PublishRelay keeps no last value, so a new subscriber sees only later emissions;
     * observeMigrationState2 prepends a snapshot for that reason.
     */
    private val stateSubject = PublishRelay.create<BlockingMigrationStatus>()

    /**
     * Cached copy that handleAccountEvent compares against for its ordering rule; it is refreshed
     * each time clientState is read.
     */
    private var cachedClientState: MigrationState = deviceInfo.clientMigrationStatus

    /**
     * Backing field used only by the setter to skip redundant writes; the getter reads the
     * preference directly.
     */
    private var blockLegacyAccess = prefs.getBoolean(KEY_BLOCK_LEGACY_ACCESS, false)

    private var ignoreSharedContent = prefs.getBoolean(KEY_IGNORE_SHARED_CONTENT, false)

    override val clientState: MigrationState
        /**
         * Shares the instance monitor with handleAccountEvent, so a read never sees the cache
         * halfway through a status change.
         */
        @Synchronized get() {
            cachedClientState = deviceInfo.clientMigrationStatus
            return cachedClientState
        }

    val errorCount: Int
        get() = prefs.getInt("error-count", 0)

    /**
     * Client side flag for blocking legacy account access.
     */
    @get:Synchronized
    @set:Synchronized
    @set:VisibleForTesting
    var isBlockLegacyAccess: Boolean
        get() {
            return prefs.getBoolean(KEY_BLOCK_LEGACY_ACCESS, false)
        }
        set(value) {
            // Compares against the backing field, not the stored preference, and commit = true
            // writes to disk synchronously before returning.
            if (blockLegacyAccess == value) {
                return
            }
            blockLegacyAccess = value
            prefs.edit(commit = true) {
                putBoolean(KEY_BLOCK_LEGACY_ACCESS, value)
            }
        }

    @get:Synchronized
    @set:Synchronized
    @set:VisibleForTesting
    var isIgnoreSharedContent: Boolean
        get() {
            return prefs.getBoolean(KEY_IGNORE_SHARED_CONTENT, false)
        }
        set(value) {
            // Same pattern as isBlockLegacyAccess: the backing field guards against rewriting an
            // unchanged value, then the write is committed synchronously.
            if (ignoreSharedContent == value) {
                return
            }
            ignoreSharedContent = value
            prefs.edit(commit = true) {
                putBoolean(KEY_IGNORE_SHARED_CONTENT, value)
            }
        }

    /**
     * Holds the vault ids that leaveSharedVaults left successfully; an empty set when it has never
     * run or nothing succeeded.
     */
    override val deletedIds: Set<String>
        get() {
            return prefs.getStringSet(KEY_SHARED_VAULT_IDS, emptySet()) ?: emptySet()
        }

    private val rawRewriteStatus: RewriteMode get() = userData.actualRewriteStatus2

    /**
     * Checks whether the blocking migration may run for the logged-in account and its cohort.
     */
    fun shouldBlockMigration(): Boolean {
        // Blocks until the account manifest is available, so callers must tolerate a blocking
        // call.
        val accountManifest = accountManifestSingle.blockingGet()
        if (!AccountPolicy.hasVerifiedEmail(accountManifest)) {
            log("No account logged in, deferring migration.")
            return false
        }
        // An account already on the rewrite, or whose cleanup is finished, needs no blocking
        // migration; the cohort checks are skipped.
        return if (App.instance.rewriteManager.shouldUseRewrite("BlockingMigration") ||
            clientState.isCleanupFinished()
        ) {
            log("Account is Rewrite, blocking migration is not needed.")
            false
        } else {
            val cohortConfig = getCohortConfig()
            val isScopedStorageMigrationComplete = scopedStorageManager.getMigrationState().isMigrated
            val isCbidMatchingTid =
                accountManifest.profileRecord.couchbaseId2 == accountManifest.profileRecord.trackingId2
            val hasSharedContent = hasAnyVaultData()
            // Multi-platform means the account's AppRegistration records name more than one
            // distinct platform; two registrations on one platform still count as single.
            val isMultiPlatform =
                accountManifest.recordsObservable.ofType(AppRegistration::class.java).toList()
                    .blockingGet().map { it.platform }.toSet().size > 1

            val tidCbidAllowed = isCbidMatchingTid || cohortConfig.allowTidCbidMismatch
            val sharedContentAllowed = !hasSharedContent || cohortConfig.allowSharedContent
            val multiPlatformAllowed = !isMultiPlatform || cohortConfig.allowMultiPlatform
            // Counts as present when there is no shared content, so the costly on-disk file scan
            // runs only for accounts that have vault data.
            val hasSharedOriginals = !hasSharedContent || hasSharedContentFiles()
            val missingOriginalsAllowed = hasSharedOriginals || cohortConfig.allowMissingSharedOriginals

            // Bitmask of the individual checks used to spot a changed combination. For example,
            // scoped storage done (2), id check allowed (4), shared content allowed (8),
            // multi-platform blocked (0) and originals allowed (32) give 46. The enabled flag is
            // not part of it.
            val safetyVal = (if (isScopedStorageMigrationComplete) 2 else 0) +
                    (if (tidCbidAllowed) 4 else 0) +
                    (if (sharedContentAllowed) 8 else 0) +
                    (if (multiPlatformAllowed) 16 else 0) +
                    (if (missingOriginalsAllowed) 32 else 0)

            val isSafe = cohortConfig.isMigrationEnabled &&
                    isScopedStorageMigrationComplete &&
                    tidCbidAllowed &&
                    sharedContentAllowed &&
                    multiPlatformAllowed &&
                    missingOriginalsAllowed

            // Reports only for enabled cohorts that fail, and only when the bitmask differs from
            // the stored one; it is stored before reporting, and passing results never update it.
            if (cohortConfig.isMigrationEnabled &&
                !isSafe &&
                safetyVal != lastEligibilityValue
            ) {
                lastEligibilityValue = safetyVal

                report(
                    AnalyticsEvents.migrationRewriteInitialCohortCheckFailed, mapOf(
                        "is scoped storage migrated" to isScopedStorageMigrationComplete,
                        "is cbid matching tid" to isCbidMatchingTid,
                        "has shared content" to hasSharedContent,
                        "is multi platform" to isMultiPlatform,
                        "is shared originals missing" to !hasSharedOriginals,
                        "allow tid cbid mismatch" to cohortConfig.allowTidCbidMismatch,
                        "allow shared content" to cohortConfig.allowSharedContent,
                        "allow multi platform" to cohortConfig.allowMultiPlatform,
                        "allow missing shared originals" to cohortConfig.allowMissingSharedOriginals,
                    )
                )
            }

            // An ineligible account stuck with a client error and a failed server is moved back to
            // SYNCED, still subject to the ordering check in handleAccountEvent.
            if (!isSafe && clientState == MigrationState.ERROR && serverState == SyncState2.SERVER_FAILED) {
                handleAccountEvent(MigrationState.SYNCED)
            }

            isSafe
        }
    }

    /**
     * Sets the client status to ERROR, marks the task as failed, bumps the error count and queues
     * a log upload, in that order.
     */
    fun onServerError(source: String) {
        log("Server reported migration error")
        report(AnalyticsEvents.migrationRewriteServerMigrationFailed, mapOf("source" to source))
        handleAccountEvent(MigrationState.ERROR)
        setMigrationState(TaskState.ERROR)
        incrementErrorCount()
        scheduleLogUpload()
    }

    fun observeMigrationState2(): Observable<BlockingMigrationStatus> {
        // emit current state immediately to ensure we always have
        // a value on subscription
        publishState()
        // publishState reaches existing subscribers; the startWith snapshot, built after it, gives
        // the new subscriber the same current values at once.
        return stateSubject.startWith(
            BlockingMigrationStatus(
                migrationState2,
                clientState,
                serverState,
                migrationState,
                serverError,
                errorCount
            )
        )
    }

    private fun publishState() {
        stateSubject.accept(
            BlockingMigrationStatus(
                migrationState2,
                clientState,
                serverState,
                migrationState,
                serverError,
                errorCount
            )
        )
    }

    /**
     * Any throw, including the checkNotNull when the feature has no values, falls back to an
     * all-false cohort, which disables the migration.
     */
    private fun loadValuesFromSwitchboard(): BlockingMigrationCohort {
        return try {
            val allowBlocking = switchboard.getBooleanFlag("blocking-migration", false)
            val features =
                checkNotNull(switchboard.getFeatureValues("blocking-migration")) { "No values defined for blocking migration." }
            val allowTidCbidMisMatch = features.getBoolean("allow-tid-cbid-mismatch")
            val allowMultiPlatform = features.getBoolean("allow-multi-platform")
            val allowSharedContent = features.optBoolean("allow-shared-content")
            val allowMissingSharedOriginals =
                features.optBoolean("allow-missing-shared-originals")
            BlockingMigrationCohort(
                allowBlocking,
                allowTidCbidMisMatch,
                allowSharedContent,
                allowMultiPlatform,
                allowMissingSharedOriginals
            )
        } catch (throwable: Throwable) {
            // Fall back to a disabled cohort on any failure
            BlockingMigrationCohort(false, false, false, false, false)
        }
    }

    @VisibleForTesting
    fun toggleIgnoreSharedContent() {
        isIgnoreSharedContent = !isIgnoreSharedContent
    }

    @VisibleForTesting
    fun toggleBlockLegacyAccess() {
        isBlockLegacyAccess = !isBlockLegacyAccess
    }

    /**
     * Reads the stored count and writes count + 1; the preference edit is applied in memory at
     * once, so the published snapshot already carries the new count.
     */
    fun incrementErrorCount() {
        setErrorCount(errorCount + 1)
        publishState()
    }

    /**
     * With KEEP, a request is dropped while work under the same unique name is still pending or
     * running, so repeated errors queue at most one upload at a time.
     */
    fun scheduleLogUpload() {
        log("Scheduling log upload")
        val workRequest = RewriteLogUploadWorker.buildRequest(
            deleteLogFiles = false
        )
        App.accountStore.workManager.enqueueUniqueWork(
            "REWRITE_MIGRATION_LOG_UNIQUE_NAME",
            ExistingWorkPolicy.KEEP,
            workRequest
        )
    }

    private fun setErrorCount(value: Int) {
        prefs.edit {
            putInt("error-count", value)
        }
    }

    /**
     * Only a real change publishes a snapshot, so repeated calls with the same value do not emit
     * duplicates.
     */
    fun setMigrationState(value: TaskState) {
        if (this.migrationState2 != value) {
            this.migrationState2 = value
            publishState()
        }
    }

    /**
     * Synchronized on the instance, like the clientState getter, so the check, the manifest write
     * and the cache update happen as one step.
     */
    @Synchronized
    override fun handleAccountEvent(value: MigrationState) {
        // A lower status may not overwrite a higher one unless the current status is
        // revertable; errors may be set from any status.
        if (value.value < cachedClientState.value &&
            !cachedClientState.isRevertable() && !value.isError()
        ) {
            val message =
                "Client setting invalid migration status value from $cachedClientState to $value"
            log(message)
            throw IllegalStateException(message)
        }
        // An update equal to the cached status returns before the manifest write, the analytics
        // event and publishing.
        val current = cachedClientState
        if (current === value) {
            log("De-duping client migration status update for $value")
            return
        }

        log("Changing client status from $current to $value")
        val account = accountManifest
        // The manifest write happens under the account lock between beginUpdate and endUpdate, and
        // the finally block ends the update even if the assignment throws.
        synchronized(account.lock) {
            account.beginUpdate(true, 10038)
            try {
                deviceInfo.clientMigrationStatus = value
            } finally {
                account.endUpdate(null)
            }
        }
        // The cache is updated only after the manifest write succeeds, so a throw there leaves the
        // cached status unchanged.
        val previous = cachedClientState
        cachedClientState = value
        report(
            AnalyticsEvents.migrationRewriteClientStateChange,
            mapOf("previous client migration status" to previous.toAnalyticString())
        )
        publishState()
    }

    /**
     * Hands the local-only ids to the replicator for a single sync; the result arrives through the
     * returned Single.
     */
    override fun queryLocalOnlyDocs(localOnlyIds: Set<String>): Single<MigrationReplicatorResult> {
        return replicator.oneTimeSync(localOnlyIds)
    }

    override fun reportClientError(
        clientError: Pair<Int, String>,
        message: String,
        error: Throwable?,
        properties: Map<String, Any>
    ) {
        // Logs with the throwable when there is one, so the stack trace reaches the log before the
        // migration report is written.
        if (error != null) {
            logError(message, error)
        } else {
            log(message)
        }
        logMigrationReport()
        val errorProps = clientError.toCodeReasonMap()
        handleAccountEvent(MigrationState.ERROR)
        setMigrationState(TaskState.ERROR)
        incrementErrorCount()
        // Maps are merged left to right, so caller properties override the code and reason
        // entries, and the message and error entries override both.
        report(
            AnalyticsEvents.migrationRewriteClientError,
            errorProps + properties + mapOf(
                "message" to message,
                "error" to (error?.message ?: "none")
            )
        )
        scheduleLogUpload()
    }

    /** The switchboard's blocking-migration feature may let the skippable errors pass. */
    override fun isErrorSkippingEnabled(): Boolean =
        runCatching { switchboard.getFeatureValues("blocking-migration")?.optBoolean("allow-error-skipping") == true }
            .getOrDefault(false)

    /**
     * Checks run in a fixed order: the test-device check wins over everything, then an
     * internal-build switchboard override, then the local block-legacy flag on internal builds,
     * and only other builds read the switchboard directly.
     */
    @VisibleForTesting
    fun getCohortConfig(): BlockingMigrationCohort {
        return if (DeviceUtils.isWaldoTesting()) {
            log("Detected Waldo device, forcibly disabling migration.")
            BlockingMigrationCohort(false, false, false, false, false)
        } else if (DebugFlags.isInternalBuild() && switchboard.hasOverride("blocking-migration")) {
            log("Switchboard feature overridden. Get blocking migration cohort configuration from switchboard override.")
            loadValuesFromSwitchboard()
        } else if (DebugFlags.isInternalBuild() && !isBlockLegacyAccess) {
            log("Detected internal build and migration not overridden, forcibly disabling migration.")
            BlockingMigrationCohort(false, false, false, false, false)
        } else if (DebugFlags.isInternalBuild() && isBlockLegacyAccess) {
            log("Detected internal build and migration overridden, forcibly fully relaxed cohort.")
            // The relaxed internal cohort allows everything except shared content, which follows
            // the local ignore-shared-content flag.
            BlockingMigrationCohort(true, true, isIgnoreSharedContent, true, true)
        } else {
            log("Checking blocking migration cohort configuration from switchboard.")
            loadValuesFromSwitchboard()
        }
    }

    fun startBlockingMigration() {
        val currentClientState = clientState
        val currentServerState = serverState
        log("Starting blocking migration with client status $currentClientState, server status $currentServerState and migration state $migrationState2")
        publishState()

        // An account already on the rewrite just marks the task FINISHED without starting the
        // service.
        if (migrationState.isRewrite) {
            setMigrationState(TaskState.FINISHED)
            return
        }

        // If there is already a migration running then do not start another
        when (migrationState2) {
            // RUNNING and FINISHED make the call a no-op; NONE and ERROR fall through, so a failed
            // run can be started again.
            TaskState.RUNNING, TaskState.FINISHED -> {
                return
            }

            else -> {
            }
        }

        try {
            report(AnalyticsEvents.migrationRewriteServiceStarting)
            context.startService(RewriteMigrationService.createIntent(context))
            // RUNNING is set only after startService returns; a throw goes to reportClientError,
            // which sets ERROR instead.
            setMigrationState(TaskState.RUNNING)
        } catch (err: Throwable) {
            reportClientError(
                MigrationErrors.contextLogicError,
                "Failed to start migration service",
                err,
                emptyMap()
            )
        }
    }

    /**
     * True when the account is a member of any shared vault known to sharing prefs or has any
     * shared manifest; blocks while the manifests load.
     */
    fun hasAnyVaultData(): Boolean {
        val sharedVaultIds = SharingPrefs.getAvailableVaults(context)
        val ownedVaultIds = manifestRepository.observeSharedManifests().toList().blockingGet()
        return sharedVaultIds.isNotEmpty() || ownedVaultIds.isNotEmpty()
    }

    // True if at least one manifest has the originals of all its matching albums' media on disk
    private fun hasSharedContentFiles(): Boolean {
        return manifestRepository.observeSharedManifests()
            .toList()
            .blockingGet()
            .any { manifest ->
                val albums = manifest.recordsObservable
                    .ofType(AlbumRecord::class.java)
                    .filter { it.owner == trackingId }
                    .toList()
                    .blockingGet()

                albums.all { album ->
                    album.getBlobRecords().all { record ->
                        runCatching {
                            val f = record.getOrCreateMipmap().getFile(FileKind.ORIGINAL)
                            f.exists() && f.isFile && f.length() > 0
                        }.getOrDefault(false)
                    }
                }
            }
    }

    /**
     * Each vault is left through the network monitor's retry; only successes are kept, and
     * failures are just logged.
     */
    fun leaveSharedVaults() {
        val vaultIds = manifestRepository.observeSharedManifests()
            .toList()
            .blockingGet()
            .map { it.manifestId }
            .toSet()
        val removedIds = mutableSetOf<String>()
        for (id in vaultIds) {
            val result =
                networkMonitor.runWithRetry { sharedVaultApi.leaveVault(id).blockingFirst() }
            if (result.isSuccess) {
                removedIds += id
            } else {
                log("Failed to leave shared vault $id")
            }
        }
        // Replaces any previously stored id set, so after a run where every leave fails,
        // deletedIds is empty.
        prefs.edit {
            putStringSet(KEY_SHARED_VAULT_IDS, removedIds)
        }
        // Removes the vaults left successfully from the available list and keeps the ones that
        // failed.
        val notYetDeleted = SharingPrefs.getAvailableVaults().filter { it !in removedIds }.toSet()
        SharingPrefs.setAvailableVaults(notYetDeleted)
    }

    fun updateRewriteBootFlag(): Single<Boolean> {
        // Runs only on subscription; it returns false without touching the boot flag unless the
        // rewrite status is already set.
        return Single.fromCallable {
            if (!migrationState.isRewrite) {
                log("Rewrite status not set, value = ${migrationState.value}", false)
                return@fromCallable false
            }
            val bootFlags = App.instance.rewriteManager
            log("Current Rewrite boot flag ${bootFlags.shouldUseRewrite("Rewrite Migration")}", false)
            bootFlags.setRewriteBootFlag("Rewrite Migration")
            val retentionExperiment = accountManifest.settingsRecord.retentionExperiment ?: "none"
            val bootFlagValue = bootFlags.shouldUseRewrite("Rewrite Migration")
            report(
                AnalyticsEvents.migrationRewriteBootFlagChanged,
                mapOf(
                    "boot flag set" to bootFlags.hasRewriteFlag(),
                    "boot flag value" to bootFlagValue,
                    "rewrite status" to migrationState.value,
                    "retention experiment" to retentionExperiment
                )
            )
            analytics.setUserProperty(AnalyticsKey.REWRITE_STATUS.key, migrationState.value)
            log("New Rewrite boot flag ${bootFlags.shouldUseRewrite("Rewrite Migration")}", false)
            // Waits 200 ms after setting the flag, and any interruption is swallowed, so the
            // Single still returns true.
            try {
                Thread.sleep(200)
            } catch (ignored: Throwable) {
            }
            log("Boot flag changed ${Thread.currentThread().name}", false)
            true
        }
    }

    @AnyThread
    override fun report(event: AnalyticsEvent, properties: Map<String, Any>) {
        // Common properties go first, so a caller property with the same key overrides them.
        val props = analyticsProperties + properties
        log("Report ${event.eventName} with properties $props", false)
        analytics.track(event, props)
    }

    /**
     * Rebuilt on every access; reading clientState here also refreshes the cached client status
     * under the instance lock.
     */
    val analyticsProperties: Map<String, Any>
        get() {
            return mapOf(
                "device id" to deviceInfo.deviceId,
                "tracking id" to userData.trackingId2,
                "device count" to accountManifest.deviceCount,
                "client migration status" to clientState.toAnalyticString(),
                "server migration status" to serverState.toAnalyticsString(),
                "is scoped storage migrated" to isFileSyncEnabled,
                "is cleanup pending" to clientState.isCleanupRequired(),
                "server error code" to serverError.code,
                "server error reason" to serverError.reason,
                "rewrite status" to migrationState.value,
                "raw rewrite status" to rawRewriteStatus.value,
                "is blocking" to true,
                "error count" to errorCount,
            )
        }

    companion object {
        /**
         * Preference keys for the two local flags and the set of vault ids left, all kept in the
         * rewrite_migration_prefs file.
         */
        private const val KEY_BLOCK_LEGACY_ACCESS = "block_legacy_access"
        private const val KEY_IGNORE_SHARED_CONTENT = "ignore-shared-content"
        private const val KEY_SHARED_VAULT_IDS = "shared-vault-ids"
    }
}
