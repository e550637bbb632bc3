/*
 * Tracks where a device stands in moving its files to scoped storage, and drives that move through
 * WorkManager. The state itself is persisted in the account store's app preferences and mirrored
 * in a BehaviorRelay. The internal-storage flag and the debug switchboard override live in
 * SharedPreferences, each with its own relay. bootstrapMigration picks the next state at sign-up,
 * login or a consent check. Every accepted change goes through setMigrationState, whose
 * onStateChanged hook queues the charging-only worker chain, records the migration version or
 * switches to internal storage. The remaining methods open possibly encrypted files, size the
 * migration and forward worker events to the migration logger.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import androidx.core.content.edit
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.Relay
import com.galtetor.app.App
import com.galtetor.app.migration.storage.worker.ScopedStorageConstraintWorker
import com.galtetor.app.migration.storage.worker.ScopedStorageIdleWorker
import com.galtetor.app.migration.storage.worker.ScopedStorageLogUploadWorker
import com.galtetor.app.migration.storage.worker.ScopedStorageMigrationWorker
import com.galtetor.app.migration.storage.worker.ScopedStorageValidationWorker
import com.galtetor.core.utilities.FileUtils
import com.radaee.pdf.Document
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType
import io.reactivex.rxkotlin.subscribeBy
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * The synchronized methods and bootstrapMigration share this instance's monitor. Because the
 * monitor is reentrant, setMigrationState can reach setInternalStorage and scheduleMigrationWork
 * from inside onStateChanged without deadlocking.
 */
class ScopedStorageMigrationManager(
    private val context: Context,
    private val accountManifestRepository: AccountManifestRepository,
    private val mediaManifestRepository: ManifestRepository2,
    private val workManager: WorkManager,
    private val switchboard: SwitchboardConfigManager,
    private val analytics: Analytics,
    val migrationStats: MigrationTracker,
    private val logger: MigrationLogger,
) {
    /**
     * The key is read from App on first use only, by the two stream openers when a file carries
     * the encrypted suffix.
     */
    private val encryptionKey: ByteArray by lazy { App.key }
    private val accountManifest: AccountManifest by lazy {
        // Blocks the calling thread until the V2 manifest single emits. If it errors, the
        // exception surfaces at the first access, and because the lazy value is not cached on
        // failure, the next access tries again.
        accountManifestRepository.manifestV2Single().blockingGet()
    }
    private val accountStore: ManifestSyncManager by lazy {
        // Blocking load of the V3 store, made in the same way. setMigrationState and
        // overrideDeviceStates lock on its lock object and bracket their writes with beginUpdate
        // and endUpdate.
        accountManifestRepository.manifestV3Single().blockingGet()
    }
    private val deviceRecordStore: AppRegistration by lazy { accountManifest.getOwnAccountRecord() }
    /**
     * This record holds scopedStorageMigrationStatus, the persisted migration state that
     * getMigrationState reads on every call.
     */
    private val appPreferences: AppPreferences by lazy { accountStore.getOrCreateAccount() }
    private val preferences: SharedPreferences by lazy { PreferencesHelper.sharedPreferences(context) }

    /**
     * The initializer touches appPreferences, which resolves accountStore and therefore blocks on
     * manifestV3Single while the manager is being constructed. setMigrationState compares against
     * this field, while getMigrationState reads the stored record instead.
     */
    @get:JvmName("currentMigrationState")
    var migrationState: SignupStatus = appPreferences.scopedStorageMigrationStatus
        private set
    /**
     * Cached copy used only by setInternalStorage to skip redundant writes; isInternalStorage
     * reads the preference itself.
     */
    private var internalStorage: Boolean = preferences.getBoolean("SCOPED_STORAGE_INTERNAL_STORAGE", false)
    /**
     * Seeded with the current state so a new subscriber gets a value at once; setMigrationState
     * emits after each accepted change.
     */
    private val stateSubject: BehaviorRelay<SignupStatus> = BehaviorRelay.createDefault(getMigrationState())
    private val internalStorageSubject: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(isInternalStorage())

    var previousElapsedTimeMs: Long by object : ObservableProperty<Long>(
        preferences.getLong("SCOPED_STORAGE_ELAPSED_TIME", 0L)
    ) {
        // Returning false vetoes the assignment, so an equal value neither writes nor changes the
        // property; any other value is committed synchronously first.
        override fun beforeChange(property: KProperty<*>, oldValue: Long, newValue: Long): Boolean {
            if (oldValue == newValue) {
                return false
            }

            preferences.edit(commit = true) {
                putLong("SCOPED_STORAGE_ELAPSED_TIME", newValue)
            }
            return true
        }
    }

    /**
     * Starts at -1 when nothing is stored. onStateChanged writes the config's migrationVersion
     * here, and bootstrapMigration refuses to migrate while this value is greater than or equal to
     * the current config version.
     */
    var previousMigrationVersion: Int by object : ObservableProperty<Int>(
        preferences.getInt("SCOPED_STORAGE_MIGRATION_VERSION", -1)
    ) {
        // Only a decrease is vetoed; an equal value passes and is written again. For example, with
        // 3 stored, 2 is rejected while 3 or 4 is committed.
        override fun beforeChange(property: KProperty<*>, oldValue: Int, newValue: Int): Boolean {
            // The stored migration version never goes down
            if (oldValue > newValue) {
                return false
            }

            preferences.edit(commit = true) {
                putInt("SCOPED_STORAGE_MIGRATION_VERSION", newValue)
            }

            return true
        }
    }

    /**
     * Cache compared by setSwitchboardOverride; isSwitchboardOverridden reads the preference
     * directly.
     */
    private var switchboardOverride: Boolean = preferences.getBoolean("SCOPED_STORAGE_SWITCHBOARD_OVERRIDE", false)

    @SuppressLint("RestrictedApi")
    private val switchboardOverrideSubject: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(isSwitchboardOverridden())

    /**
     * Both IDs come from the lazily loaded account manifest, so the first call on a fresh manager
     * may block.
     */
    fun getDeviceId(): String = deviceRecordStore.deviceId

    fun getTrackingId(): String = accountManifest.profileRecord.trackingId2

    @Throws(IOException::class)
    fun getLogFile(): File? = logger.mergeLogs()

    @VisibleForTesting
    fun getInternalStorageSubject(): Relay<Boolean> = internalStorageSubject

    /**
     * Reads the stored flag on every call rather than the cache; it is false until
     * setInternalStorage writes true.
     */
    @Synchronized
    fun isInternalStorage(): Boolean = preferences.getBoolean("SCOPED_STORAGE_INTERNAL_STORAGE", false)

    @VisibleForTesting
    fun getStateSubject(): Relay<SignupStatus> = stateSubject

    @VisibleForTesting
    fun getSwitchboardOverrideSubject(): Relay<Boolean> = switchboardOverrideSubject

    @JvmName("migrationStats")
    fun getMigrationStats() = migrationStats

    @Synchronized
    fun getMigrationState(): SignupStatus = appPreferences.scopedStorageMigrationStatus

    fun getPendingCount(): Int = deviceRecordStore.reinstallCount

    @Synchronized
    fun isSwitchboardOverridden(): Boolean = preferences.getBoolean("SCOPED_STORAGE_SWITCHBOARD_OVERRIDE", false)

    /**
     * Release builds always require idle. Debug builds read the override, which defaults to true
     * when setIdleOverride has never written it.
     */
    fun isIdleRequired(): Boolean {
        if (!DebugFlags.isDebug()) {
            return true
        }

        return preferences.getBoolean("SCOPED_STORAGE_OVERRIDE_IDLE", true)
    }

    fun isEligibleForMigration(): Boolean {
        // For example, reinstallCount 2 with androidChangesConsent false gives true; if consent is
        // true, the result is false whatever the count is.
        return deviceRecordStore.reinstallCount > 0 && !deviceRecordStore.androidChangesConsent
    }

    fun isAccountRestricted(): Boolean = AccountPolicy.isAdsAllowed(accountManifest)

    fun hasPremiumAccess(): Boolean = AccountPolicy.isPaidPlan(accountManifest)

    fun hasExistingData(): Boolean {
        val manifestDirs = SharingPrefs.getAvailableVaults(context).map { ManifestKind.getOrCreate(it).getManifestDirectory() }
        val rootDirs = listOf(
            ManifestKind.PRIMARY.getManifestDirectory(),
            ManifestKind.FAKE.getManifestDirectory(),
            *manifestDirs.toTypedArray(),
        )
        // A test harness or an already migrated state returns false before any directory is
        // checked.
        if (ActivityManager.isRunningInTestHarness() || getMigrationState().isMigrated || rootDirs.isEmpty()) {
            return false
        }

        // A single directory that exists and is both readable and writable is enough for a true
        // result.
        return rootDirs.any { dir ->
            dir.exists() && dir.canRead() && dir.canWrite()
        }
    }

    @Synchronized
    fun onConsentAcknowledged() {
        // Only CONSENT moves forward, to SWITCHBOARD_CONSTRAINTS, which makes onStateChanged queue
        // the work chain. Any other state is logged and left as it is.
        if (getMigrationState() == SignupStatus.CONSENT && !getMigrationState().isMigrated) {
            logMigration(message = "User has acknowledged Scoped Storage warning consent, migration work chain will be queued")
            setMigrationState(SignupStatus.SWITCHBOARD_CONSTRAINTS)
        } else {
            logMigration(message = "User has acknowledged consent but current state is incorrect, current = ${getMigrationState()}")
        }
    }

    /**
     * Must run off the main thread because it syncs both manifests, may block on lazy loads and
     * checks directories. It returns the state left after its decisions.
     */
    @WorkerThread
    @Synchronized
    @SuppressLint("RestrictedApi")
    fun bootstrapMigration(entryPoint: AuthEntryPoint): SignupStatus {
        // Reports the state as it was on entry. Any change further down sends an updated property
        // through onStateChanged.
        analytics.addUserProperty(AnalyticsKey.SCOPED_STORAGE_MIGRATION_STATE.key, getMigrationState().name.lowercase(Locale.ROOT))
        // Returns early only when both hold. A migrated state without the internal-storage flag
        // continues, so the flag can still be set further down.
        if (getMigrationState().isMigrated && isInternalStorage()) {
            Logger2.log("Device with ${getDeviceId()} for user ${getTrackingId()} is already migrated.")
            return getMigrationState()
        }

        logMigration(message = "Current migration state: ${getMigrationState()}")
        // If either manifest sync fails, the state is returned unchanged and no retry happens
        // here.
        try {
            accountManifest.sync()
            accountStore.sync()
        } catch (e: Throwable) {
            return getMigrationState()
        }

        // Debug builds only: an override key stored as false forces legacy mode for sign-up and
        // login by resetting to NONE. Other entry points fall through to the normal path.
        if (DebugFlags.isDebug() && hasSwitchboardOverrideKey() && !isSwitchboardOverridden()) {
            when (entryPoint) {
                AuthEntryPoint.SIGNUP,
                AuthEntryPoint.LOGIN,
                AuthEntryPoint.COMMON_LOGIN -> {
                    logMigration(message = "Scoped storage switchboard was overriden before $entryPoint, isEnabled = ${isSwitchboardOverridden()}")
                    logMigration(message = "Skipping boot strap for Scoped Storage migration and using Legacy storage mode.")
                    setMigrationState(SignupStatus.NONE)
                    return getMigrationState()
                }
                else -> {
                    // no-op
                }
            }
        }

        // A new sign-up never migrates. A login with no existing data is marked complete. Every
        // other case continues to the version gate below.
        when (entryPoint) {
            AuthEntryPoint.SIGNUP -> {
                logMigration(message = "New user signup, marking as migration complete and using internal storage")
                setInternalStorage(true)
                setMigrationState(SignupStatus.COMPLETED_NEW_SIGNUP)
                return getMigrationState()
            }
            AuthEntryPoint.LOGIN,
            AuthEntryPoint.COMMON_LOGIN -> {
                if (!hasExistingData()) {
                    logMigration(message = "No migration needed on $entryPoint, marking as migration complete and using internal storage")
                    setInternalStorage(true)
                    setMigrationState(SignupStatus.COMPLETED_NEW_LOGIN)
                    return getMigrationState()
                } else {
                    logMigration(message = "User has updated or has existing data for migration on $entryPoint check, proceeding with additional checks")
                }
            }
            else -> logMigration(message = "User has updated or has existing data for migration on $entryPoint check, proceeding with additional checks")
        }

        // The gate requires the migration to be enabled, the app code to reach the minimum, and
        // the recorded version to be below the current one. For example, with minimumVersionCode
        // 5000, migrationVersion 2 and a recorded -1, the check passes. After a run records 2, the
        // check 2 >= 2 blocks until the config raises the version.
        val isEnabled = isMigrationEnabled()
        val currentVersionCode = getMigrationConfig().migrationVersion
        val targetVersionCode = getMigrationConfig().minimumVersionCode
        val previousVersionCode = previousMigrationVersion
        // A fixed value, used only in this gate and in the log lines.
        val appVersionCode = 6930

        if (!isEnabled || appVersionCode < targetVersionCode || previousVersionCode >= currentVersionCode) {
            logMigration(message = "Migration not allowed, enabled = false, previousMigrationVersion = $previousVersionCode, currentMigrationVersion = $currentVersionCode, appVersionCode = $appVersionCode, targetVersionCode = $targetVersionCode")
            return getMigrationState()
        }

        logMigration(
            message = "Proceeding with migration checks, enabled = $isEnabled, previousMigrationVersion = $previousVersionCode, currentMigrationVersion = $currentVersionCode, appVersionCode = $appVersionCode, targetVersionCode = $targetVersionCode\""
        )

        // A migration that has STARTED or finished must use internal storage even if no transition
        // follows.
        if(getMigrationState() == SignupStatus.STARTED || getMigrationState().isMigrated) {
            logMigration(message = "User has ${getMigrationState()} migration, using internal app storage.")
            setInternalStorage(true)
        }

        // At login, existing data plus eligibility means CONSENT, which waits for
        // onConsentAcknowledged. Existing data without eligibility goes straight to
        // SWITCHBOARD_CONSTRAINTS. No data leaves the state alone.
        when (entryPoint) {
            AuthEntryPoint.LOGIN,
            AuthEntryPoint.COMMON_LOGIN -> {
                val existingData = hasExistingData()
                val eligible = isEligibleForMigration()
                if (existingData && eligible) {
                    logMigration(message = "Existing data on $entryPoint, requires scoped storage consent first")
                    setMigrationState(SignupStatus.CONSENT)
                } else if (existingData) {
                    logMigration(message = "Existing data on $entryPoint, no need for consent, queuing migration work chain")
                    setMigrationState(SignupStatus.SWITCHBOARD_CONSTRAINTS)
                }
            }
            // A consent check only moves the state out of NONE or ERROR. The ERROR retry is
            // reachable only because the gate passed, which means the config version has risen
            // past the one recorded at the failure.
            AuthEntryPoint.CONSENT_CHECK -> {
                logMigration(message = "Checking if scoped storage consent is needed.")
                if (isEligibleForMigration() && getMigrationState() == SignupStatus.NONE) {
                    logMigration(message = "Scoped Storage consent required from user.")
                    setMigrationState(SignupStatus.CONSENT)
                } else if(getMigrationState() == SignupStatus.NONE) {
                    logMigration(message = "No consent required for user, queueing migration work chain")
                    setMigrationState(SignupStatus.SWITCHBOARD_CONSTRAINTS)
                } else if(getMigrationState() == SignupStatus.ERROR) {
                    logMigration(message = "Migration previously failed but app or constraint was updated. Retrying migration...")
                    logMigration(message = "previousMigrationVersion = $previousVersionCode, currentMigrationVersion = $currentVersionCode, appVersionCode = $appVersionCode, targetVersionCode = $targetVersionCode")
                    setMigrationState(SignupStatus.SWITCHBOARD_CONSTRAINTS)
                } else {
                    logMigration(message = "No state changes for migration, current state = ${getMigrationState()} on $entryPoint check")
                }
            }
            else -> logMigration(message = "No state changes for migration, current state = ${getMigrationState()} on $entryPoint check")
        }

        return getMigrationState()
    }

    fun isGaltetorFile(file: File): Boolean {
        // The match is on the path suffix only and is case-sensitive.
        return file.absolutePath.endsWith(".galtetor")
    }

    /**
     * Files with the .galtetor suffix are decrypted with the app key. Other files are read as they
     * are.
     */
    @Throws(IOException::class)
    fun openInputStream(file: File): InputStream {
        return if (isGaltetorFile(file)) {
            BufferedInputStream(StreamFactory.openEncryptedInput(file, encryptionKey))
        } else {
            BufferedInputStream(file.inputStream())
        }
    }

    /**
     * Makes the same choice as openInputStream but without buffering; the caller owns the stream
     * and must close it.
     */
    fun openFileStream(file: File): InputStream {
        return if (isGaltetorFile(file)) {
            StreamFactory.openEncryptedInput(file, encryptionKey)
        } else {
            file.inputStream()
        }
    }

    /**
     * For suffixed files this blocks on the async loader, and a null result throws
     * NullPointerException through the non-null assertion. Other files are opened by path through
     * PdfSdk.
     */
    fun openPdfStream(file: File): Document.PDFStream {
        return if (isGaltetorFile(file)) {
            MediaPdfStream.fromFileAsync(file).blockingGet()!!
        } else {
            PdfSdk.createPdfStream(file.absolutePath)
        }
    }

    /**
     * The elvis operator covers the whole let, so buildUniqueKey is used both when fileRecord is
     * null and when buildLookupKey returns null.
     */
    fun resolveBlobPath(blobRecord: BlobRecord): String? = blobRecord.fileRecord?.let { buildLookupKey(it) } ?: buildUniqueKey(blobRecord)

    fun resolveBlobFile(blobRecord: BlobRecord, resolution: MediaVariant): File? {
        val lookupId = resolveBlobPath(blobRecord) ?: return null
        // Thumbnail and preview map to their own types. Any other variant uses the blob's media
        // kind name with enum valueOf, which throws IllegalArgumentException if MediaType2 has no
        // constant of that name.
        val type = when (resolution) {
            MediaVariant.THUMBNAIL -> MediaType2.THUMBNAIL
            MediaVariant.PREVIEW -> MediaType2.PREVIEW
            else -> MediaType2.valueOf(getMediaKind(blobRecord).name)
        }

        return MediaFileStorage.getMediaFile(context, lookupId, type)
    }

    /**
     * Returns the directory from getFilesIdDir for the resolved id, or null when no id can be
     * built.
     */
    fun getThumbnailFile(blobRecord: BlobRecord): File? {
        val lookupId = resolveBlobPath(blobRecord) ?: return null
        return MediaFileStorage.getFilesIdDir(context, lookupId)
    }

    @Synchronized
    @SuppressLint("RestrictedApi")
    fun setSwitchboardOverride(value: Boolean) {
        // The comparison uses the cached field, not the preference; an equal value causes neither
        // a write nor an emission.
        if (switchboardOverride == value) {
            return
        }

        // The field is set first, then the write is committed synchronously, then the relay emits.
        // Subscribers that call isSwitchboardOverridden therefore already see the new value.
        switchboardOverride = value
        preferences.edit(commit = true) {
            putBoolean("SCOPED_STORAGE_SWITCHBOARD_OVERRIDE", value)
        }

        switchboardOverrideSubject.accept(switchboardOverride)
    }

    @Synchronized
    fun setInternalStorage(value: Boolean) {
        // Follows the same order as setSwitchboardOverride: compare with the cache, commit, then
        // emit.
        if (internalStorage == value) {
            return
        }

        internalStorage = value
        preferences.edit(commit = true) {
            putBoolean("SCOPED_STORAGE_INTERNAL_STORAGE", value)
        }

        internalStorageSubject.accept(internalStorage)
    }

    /**
     * This is the only method here that changes the persisted state; every transition's side
     * effects come from its call to onStateChanged.
     */
    @Synchronized
    fun setMigrationState(value: SignupStatus) {
        if (migrationState == value) {
            return
        }

        // The old value is kept so onStateChanged can choose its branch on the pair of states.
        val previous = migrationState
        migrationState = value
        val store = accountStore
        // The write happens under the store's lock. endUpdate sits in finally so the update is
        // closed even if the assignment throws.
        synchronized(store.lock) {
            store.beginUpdate(true, 10036)
            try {
                appPreferences.scopedStorageMigrationStatus = value
            } finally {
                store.endUpdate(null)
            }
        }

        // Hooks run before the relay emits, so by the time subscribers see the new state, the
        // chain is already queued or internal storage already switched on.
        onStateChanged(previous, migrationState)
        stateSubject.accept(migrationState)
    }

    @VisibleForTesting
    fun setIdleOverride(required: Boolean) {
        // Does nothing in release builds. It uses apply, so the write is asynchronous, unlike the
        // other preference writers here, which commit.
        if (!DebugFlags.isDebug()) {
            return
        }
        preferences.edit().putBoolean("SCOPED_STORAGE_OVERRIDE_IDLE", required).apply()
    }

    @VisibleForTesting
    fun overrideDeviceStates(stateOverride: SignupStatus) {
        // Collects, blocking, every app-preferences record whose packageName equals the fixed
        // package string and whose deviceId is this device's.
        val deviceRecords = accountStore.recordsObservable
            .ofType<AppPreferences>()
            .filter { it.packageName == "com.getkeepsafe.morpheus" && it.deviceId == getDeviceId() }
            .toList()
            .blockingGet()

        val store = accountStore
        synchronized(store.lock) {
            store.beginUpdate(true, 10004)
            try {
                Logger2.log("Setting device records with size ${deviceRecords.size} to migration state $stateOverride")
                for (record in deviceRecords) {
                    record.scopedStorageMigrationStatus = stateOverride
                }
            } finally {
                store.endUpdate(null)
            }
        }

        // If migrationState already equals the override, setMigrationState returns early: no hook
        // runs and nothing is emitted, even though the records were rewritten.
        setMigrationState(stateOverride)
    }

    fun listBlobRecords(): List<MediaManifest> {
        return mediaManifestRepository.observeSharedManifests().toList().blockingGet()
    }

    /**
     * Returns the over-limit flag and the remaining room for each manifest, clamped at zero. For
     * example, filesTotal 100 with 120 files and blobsTotal 50 with 10 blobs gives (true, 0, 40).
     */
    fun computeMigrationCounts(): Triple<Boolean, Int, Int> {
        val accountFileCount = mediaManifestRepository.getManifestAsync(ManifestKind.PRIMARY).blockingGet().getFileCount()
        val accountBlobCount = mediaManifestRepository.getManifestAsync(ManifestKind.FAKE).blockingGet().getFileCount()

        val filesTotal = accountManifest.profileRecord.primaryManifestSyncQuota2
        val blobsTotal = accountManifest.profileRecord.secondaryManifestSyncQuota2

        val hasFileCountChange = accountFileCount > filesTotal || accountBlobCount > blobsTotal
        val delta1 = (filesTotal - accountFileCount).coerceAtLeast(0)
        val delta2 = (blobsTotal - accountBlobCount).coerceAtLeast(0)

        return Triple(hasFileCountChange, delta1, delta2)
    }

    fun countPendingBlobs(): Int {
        // Adds the primary, fake and shared manifest counts. Any failure yields Int.MAX_VALUE, so
        // an error reads as the largest possible count rather than zero.
        return try {
            (
                mediaManifestRepository.getManifestAsync(ManifestKind.PRIMARY).blockingGet().getFileCount() +
                    mediaManifestRepository.getManifestAsync(ManifestKind.FAKE).blockingGet().getFileCount() +
                    listBlobRecords().sumOf { it.getFileCount() }
                )
        } catch (error: Throwable) {
            Int.MAX_VALUE
        }
    }

    @SuppressLint("CheckResult")
    fun computeStorageStats(): ScopedStorageMigrationRequirements {
        var minimumStorageRequirement: Long = 0
        var totalFileSizeInBytes: Long = 0
        var totalFileCount = 0

        val primaryBlobs = mediaManifestRepository
            .getManifestAsync(ManifestKind.PRIMARY)
            .flatMapObservable { it.recordsObservable }
            .ofType<AlbumRecord>()
            .flatMapIterable { it.getBlobRecords() }

        val fakeBlobs = mediaManifestRepository
            .getManifestAsync(ManifestKind.FAKE)
            .flatMapObservable { it.recordsObservable }
            .ofType<AlbumRecord>()
            .flatMapIterable { it.getBlobRecords() }

        val sharedBlobs = mediaManifestRepository
            .observeSharedManifests()
            .flatMap { it.recordsObservable }
            .ofType<AlbumRecord>()
            .flatMapIterable { it.getBlobRecords() }

        Observable.merge(primaryBlobs, fakeBlobs, sharedBlobs)
            .subscribeBy {
                minimumStorageRequirement = maxOf(minimumStorageRequirement, it.size)
                totalFileSizeInBytes += it.size
                totalFileCount++
            }

        // Emulated storage needs room for the largest file, other storage for all data, each with headroom
        if (Environment.isExternalStorageEmulated(App.rootDir)) {
            // Example: a largest file of 1,000,000 bytes requires 2,200,000. toLong truncates any
            // fraction.
            minimumStorageRequirement = (minimumStorageRequirement * 2.2).toLong()
        } else {
            // Example: 10,000,000 bytes in total require 13,000,000.
            minimumStorageRequirement = (totalFileSizeInBytes * 1.3).toLong()
        }

        // A free space exactly equal to the requirement counts as enough.
        val availableSpace: Long = FileUtils.getDataAvailableBytes()
        // spaceRequired carries the computed requirement. The raw sum goes in
        // filesSizeTotal.
        return ScopedStorageMigrationRequirements(
            hasEnoughStorage = availableSpace >= minimumStorageRequirement,
            spaceRequired = minimumStorageRequirement,
            spaceAvailable = availableSpace,
            filesSizeTotal = totalFileSizeInBytes,
            filesCount = totalFileCount,
        )
    }

    fun reportMigrationSpecs(migrationSpecs: MigrationLogState) {
        // Writes the summary, then the totals, then flushes, so both reach the log before
        // returning.
        logger.logMigrationSummary(migrationSpecs)
        logger.logMigrationTotals()
        logger.flush()
    }

    /**
     * Snapshots the config's migration version, the current state and the device id.
     */
    fun createMigrationSpecs(): MigrationLogState = MigrationLogState(getMigrationConfig().migrationVersion, getMigrationState(), getDeviceId())

    @VisibleForTesting
    fun cancelWorkerTag() {
        workManager.cancelAllWorkByTag("SCOPED_STORAGE_WORKER_TAG")
    }

    @VisibleForTesting
    fun cancelAllWork() {
        logMigration(message = "Cancelling all worker with tag SCOPED_STORAGE_WORKER_TAG")
        // Unlike cancelWorkerTag, this also cancels the unique chain by name and prunes finished
        // work records.
        workManager.cancelAllWorkByTag("SCOPED_STORAGE_WORKER_TAG")
        workManager.cancelUniqueWork("SCOPED_STORAGE_MIGRATION_WORK")
        workManager.pruneWork()
    }

    fun resetMigrationStats() {
        migrationStats.reset()
    }

    /**
     * Clears stats and flushes the logger only; it changes neither migrationState nor any
     * preference.
     */
    fun resetMigrationState() {
        migrationStats.reset()
        logger.flush()
    }

    fun logMigration(tag: String = "MigrationManager", message: String) {
        // Each message goes to Logger2 under the tag, and to the migration logger prefixed with
        // "tag: ".
        Logger2.tag(tag).log(message)
        val line = "$tag: $message"
        logger.log(line)
    }

    fun reportWorkerStart(workerId: String, manifestId: String, blobRecord: BlobRecord, mediaResolution: MediaVariant) {
        logger.logBlobMigrated(workerId, manifestId, blobRecord, mediaResolution)
    }

    fun reportWorkerFailure(workerId: String, manifestId: String, blobRecord: BlobRecord, mediaResolution: MediaVariant, error: Throwable) {
        logger.logBlobFailed(workerId, manifestId, blobRecord, mediaResolution, error)
    }

    fun reportBytesMigrated(workerId: String, manifestId: String, blobRecord: BlobRecord, bytesMigrated: Long) {
        logger.logFileMigrated(workerId, manifestId, blobRecord, bytesMigrated)
    }

    fun reportBlobProcessed(workerId: String, manifestId: String, blobRecord: BlobRecord) {
        logger.logBlobStarted(workerId, manifestId, blobRecord)
    }

    fun buildMigrationStats(): MutableMap<String, Any> {
        // A new map is built on each call, so onStateChanged can add the previous-state key
        // without affecting other callers.
        return mutableMapOf(
            "device id" to getDeviceId(),
            "tracking id" to getTrackingId(),
            "scoped migration state" to getMigrationState().name.lowercase(Locale.ROOT),
            "migration version" to getMigrationConfig().migrationVersion,
        )
    }

    private fun onStateChanged(previousState: SignupStatus, currentState: SignupStatus) {
        // The state change is logged and sent to analytics before any side effect below runs.
        logMigration(message = "Changing state from $previousState to $currentState")
        val migrationStats = buildMigrationStats()
        migrationStats["previous migration state"] = previousState.name.lowercase(Locale.ROOT)

        analytics.dispatchEvent(AnalyticsEvents.SCOPED_STORAGE_STATE_CHANGE, migrationStats)
        analytics.addUserProperty(AnalyticsKey.SCOPED_STORAGE_MIGRATION_STATE.key, getMigrationState().name.lowercase(Locale.ROOT))

        // Entering SWITCHBOARD_CONSTRAINTS from any state queues the chain. Only the first
        // matching branch of this else-if chain runs.
        if (currentState == SignupStatus.SWITCHBOARD_CONSTRAINTS) {
            scheduleMigrationWork()
        } else if (previousState == SignupStatus.SWITCHBOARD_CONSTRAINTS && currentState == SignupStatus.NONE) {
            // Recording the version on a return to NONE from SWITCHBOARD_CONSTRAINTS or
            // STORAGE_VALIDATION, and on any ERROR, makes bootstrapMigration's gate block reruns
            // until the config version rises. For example, failing at version 3 records 3, and the
            // gate then holds until version 4 arrives.
            previousMigrationVersion = getMigrationConfig().migrationVersion
        } else if (previousState == SignupStatus.STORAGE_VALIDATION && currentState == SignupStatus.NONE) {
            previousMigrationVersion = getMigrationConfig().migrationVersion
        } else if (previousState == SignupStatus.STORAGE_VALIDATION && currentState == SignupStatus.STARTED) {
            // Moving from STORAGE_VALIDATION to STARTED switches to internal storage at the moment
            // files begin to move.
            logMigration(message = "Migration has started, app will use the internal storage from this point.")
            setInternalStorage(true)
        } else if (currentState == SignupStatus.ERROR) {
            previousMigrationVersion = getMigrationConfig().migrationVersion
        }
    }

    /**
     * Queues the migration work chain.
     *
     * @param testDelayInMs when present, migration is scheduled after the specified duration in ms, otherwise at the next 2 AM
     * @param workPolicy the [WorkManager] policy for an already queued migration work chain
     */
    @VisibleForTesting
    fun scheduleMigrationWork(
        testDelayInMs: Long? = null,
        workPolicy: ExistingWorkPolicy = ExistingWorkPolicy.KEEP,
    ) {
        // Every migration step requires charging; only the final log upload replaces that with a
        // network requirement.
        val workConstraints = Constraints.Builder()
            .setRequiresCharging(true)
            .build()

        var refreshDelay: Long
        val currentTimeInMs = System.currentTimeMillis()
        if (testDelayInMs != null) {
            // The conversion truncates to whole seconds, so 1,500 ms becomes a 1 second delay.
            refreshDelay = TimeUnit.MILLISECONDS.toSeconds(testDelayInMs)
        } else {
            // Today's date at 02:00:00 local time.
            val nearest2AMTime = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 2)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }

            val dayTimeDiff = nearest2AMTime.timeInMillis - currentTimeInMs
            // Example: at 23:00, today's 02:00 has passed, so tomorrow's is used and the delay is
            // 10,800 s; at 01:00 the delay is 3,600 s.
            refreshDelay = if (dayTimeDiff > 0) {
                TimeUnit.MILLISECONDS.toSeconds(dayTimeDiff)
            } else {
                // apply mutates nearest2AMTime itself, so the log line below shows the day that
                // was actually chosen.
                val next2AMTime = nearest2AMTime.apply {
                    add(Calendar.DATE, 1)
                }.timeInMillis

                val nextDayDiff = next2AMTime - currentTimeInMs
                TimeUnit.MILLISECONDS.toSeconds(nextDayDiff)
            }

            logMigration(message = "Scheduling migration work to run at $nearest2AMTime")
        }

        // Wall-clock seconds, so the tag holds the planned start in epoch seconds.
        val currentTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(currentTimeInMs)
        // Example: now at 1,000,000 s with a 3,600 s delay gives the tag "Schedule:1003600".
        val scheduleId = "Schedule:${currentTimeInSeconds + refreshDelay}"

        // Only the first worker carries the initial delay and a linear 120 s backoff; each later
        // worker starts once its predecessor succeeds.
        val idleWorker = OneTimeWorkRequestBuilder<ScopedStorageIdleWorker>()
            .addTag("SCOPED_STORAGE_WORKER_TAG")
            .addTag(scheduleId)
            .setConstraints(workConstraints)
            .setBackoffCriteria(
                BackoffPolicy.LINEAR,
                120_000L,
                TimeUnit.MILLISECONDS,
            )
            .setInitialDelay(refreshDelay, TimeUnit.SECONDS)
            .build()

        val constraintWorker = OneTimeWorkRequestBuilder<ScopedStorageConstraintWorker>()
            .addTag("SCOPED_STORAGE_WORKER_TAG")
            .addTag(scheduleId)
            .setConstraints(workConstraints)
            .build()

        val validationWorker = OneTimeWorkRequestBuilder<ScopedStorageValidationWorker>()
            .addTag("SCOPED_STORAGE_WORKER_TAG")
            .addTag(scheduleId)
            .setConstraints(workConstraints)
            .build()

        val migrateWorker = OneTimeWorkRequestBuilder<ScopedStorageMigrationWorker>()
            .addTag("SCOPED_STORAGE_WORKER_TAG")
            .addTag(scheduleId)
            .setConstraints(workConstraints)
            .build()

        val networkConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Carries only the shared tag, not the schedule tag, so cancelling by schedule tag leaves
        // it queued.
        val logUploadWorker = OneTimeWorkRequestBuilder<ScopedStorageLogUploadWorker>()
            .addTag("SCOPED_STORAGE_WORKER_TAG")
            .setConstraints(networkConstraints)
            .build()

        // Under the default KEEP policy, a pending chain with this name stays and this new one is
        // dropped; REPLACE would cancel the old chain and start this one.
        workManager.beginUniqueWork("SCOPED_STORAGE_MIGRATION_WORK", workPolicy, idleWorker)
            .then(constraintWorker)
            .then(validationWorker)
            .then(migrateWorker)
            .then(logUploadWorker)
            .enqueue()

        logMigration(message = "Queued files migration with delay $refreshDelay seconds.")
    }

    @VisibleForTesting
    fun scheduleConstraintCheck() {
        // Each test helper enqueues a single worker carrying testOnlyData under its own unique
        // name.
        val constraintWorker = OneTimeWorkRequestBuilder<ScopedStorageConstraintWorker>()
            .addTag("SCOPED_STORAGE_WORKER_TAG")
            .setInputData(testOnlyData)
            .build()
        // Setting SWITCHBOARD_CONSTRAINTS here also queues the full chain through onStateChanged
        // whenever the state actually changes.
        setMigrationState(SignupStatus.SWITCHBOARD_CONSTRAINTS)
        workManager.enqueueUniqueWork("SCOPED_STORAGE_CONSTRAMINT_CHECK", ExistingWorkPolicy.REPLACE, constraintWorker)
    }

    @VisibleForTesting
    fun scheduleIdleCheck() {
        val idleWorker = OneTimeWorkRequestBuilder<ScopedStorageIdleWorker>()
            .addTag("SCOPED_STORAGE_WORKER_TAG")
            .setInputData(testOnlyData)
            .build()
        workManager.enqueueUniqueWork("SCOPED_STORAGE_IDLE_CHECK", ExistingWorkPolicy.REPLACE, idleWorker)
    }

    @VisibleForTesting
    fun scheduleFilesMigration() {
        val migrateWorker = OneTimeWorkRequestBuilder<ScopedStorageMigrationWorker>()
            .addTag("SCOPED_STORAGE_WORKER_TAG")
            .setInputData(testOnlyData)
            .build()
        // The state and the internal-storage flag are set before enqueueing; KEEP leaves an
        // already pending files migration in place.
        setMigrationState(SignupStatus.STARTED)
        setInternalStorage(true)
        workManager.enqueueUniqueWork("SCOPED_STORAGE_FILES_MIGRATION", ExistingWorkPolicy.KEEP, migrateWorker)
    }

    @VisibleForTesting
    fun scheduleLogUpload() {
        val logUploadWorker = OneTimeWorkRequestBuilder<ScopedStorageLogUploadWorker>()
            .addTag("SCOPED_STORAGE_WORKER_TAG")
            .setInputData(testOnlyData)
            .build()

        workManager.enqueueUniqueWork("SCOPED_STORAGE_LOG_UPLOAD", ExistingWorkPolicy.REPLACE, logUploadWorker)
    }

    @VisibleForTesting
    fun scheduleValidationCheck() {
        val validationWorker = OneTimeWorkRequestBuilder<ScopedStorageValidationWorker>()
            .addTag("SCOPED_STORAGE_WORKER_TAG")
            .setInputData(testOnlyData)
            .build()
        // The state is set first, so later moves out of STORAGE_VALIDATION reach the matching
        // branches in onStateChanged.
        setMigrationState(SignupStatus.STORAGE_VALIDATION)
        workManager.enqueueUniqueWork("SCOPED_STORAGE_VALIDATION_CHECK", ExistingWorkPolicy.REPLACE, validationWorker)
    }

    @SuppressLint("RestrictedApi")
    fun isMigrationEnabled(): Boolean {
        // In debug builds, a stored override decides; otherwise the remote flag decides,
        // defaulting to false.
        return if (DebugFlags.isDebug() && hasSwitchboardOverrideKey()) {
            isSwitchboardOverridden()
        } else {
            switchboard.getBooleanFlag("scoped-storage-migration", false)
        }
    }

    /**
     * Tests for presence only, whatever the stored value is.
     */
    fun hasSwitchboardOverrideKey(): Boolean = preferences.contains("SCOPED_STORAGE_SWITCHBOARD_OVERRIDE")

    @SuppressLint("RestrictedApi")
    fun getMigrationConfig(): PdfLoaderConfig {
        // A debug override lifts every limit and sets migrationVersion to the recorded version
        // plus one, so the bootstrap gate always passes; for example, -1 becomes 0.
        if (DebugFlags.isDebug() && hasSwitchboardOverrideKey() && isSwitchboardOverridden()) {
            return PdfLoaderConfig(
                maxMigrationLimit = Int.MAX_VALUE,
                migrateSharedAlbums = true,
                migrateBlobsOverQuota = true,
                migratePrimaryAccountWhenSyncOff = true,
                migratePayingUsers = true,
                showScopedStorageWarning = true,
                minimumVersionCode = 0,
                migrationVersion = previousMigrationVersion + 1,
            )
        }

        val config = switchboard.getFeatureValues("scoped-storage-migration")
        if (config != null) {
            // Any exception while reading the keys discards the whole remote config, and the
            // defaults below are used instead.
            val parsed = try {
                PdfLoaderConfig(
                    maxMigrationLimit = config.getInt("max-files"),
                    migrateSharedAlbums = config.getBoolean("include-shared-albums"),
                    migrateBlobsOverQuota = config.getBoolean("include-over-quota"),
                    migratePrimaryAccountWhenSyncOff = config.getBoolean("include-primary-sync-disabled"),
                    migratePayingUsers = config.getBoolean("include-paying-users"),
                    showScopedStorageWarning = config.getBoolean("include-unconfirmed-scoped-storage-warning"),
                    minimumVersionCode = config.getInt("minimum-version-code"),
                    migrationVersion = config.getInt("scoped-storage-migration-version"),
                )
            } catch (e: Throwable) {
                null
            }
            if (parsed != null) {
                return parsed
            }
        }

        // With these defaults, a recorded version of -1 meets -1 >= -1, so bootstrapMigration's
        // gate blocks until a remote config supplies a higher version.
        return PdfLoaderConfig(
            maxMigrationLimit = 200,
            migrateSharedAlbums = false,
            migrateBlobsOverQuota = false,
            migratePrimaryAccountWhenSyncOff = false,
            migratePayingUsers = false,
            showScopedStorageWarning = false,
            minimumVersionCode = 4000,
            migrationVersion = -1,
        )
    }

    companion object {
        /**
         * Shared input data that marks workers queued by the test helpers.
         */
        private val testOnlyData: Data by lazy {
            workDataOf(
                "SCOPED_STORAGE_TEST_ONLY" to true
            )
        }

        @VisibleForTesting
        fun hasSwitchboardOverride(context: Context): Boolean {
            val prefs = PreferencesHelper.sharedPreferences(context)
            return prefs.contains("SCOPED_STORAGE_SWITCHBOARD_OVERRIDE")
        }

        @VisibleForTesting
        fun putSwitchboardOverride(context: Context, isEnabled: Boolean) {
            val prefs = PreferencesHelper.sharedPreferences(context)
            prefs.edit(commit = true) {
                putBoolean("SCOPED_STORAGE_SWITCHBOARD_OVERRIDE", isEnabled)
            }
        }

        @VisibleForTesting
        fun hasSwitchboardOverrideEntry(context: Context): Boolean {
            val prefs = PreferencesHelper.sharedPreferences(context)
            return PreferencesHelper.hasKey(prefs, "SCOPED_STORAGE_SWITCHBOARD_OVERRIDE")
        }
    }
}
