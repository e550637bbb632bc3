/*
 * Manages the account manifest: it keeps AppPreferences records in a file-backed store, links them
 * to the current device and application id, and lazily builds the network syncer for change sets.
 * onManifestLoaded marks every loaded record syncable and flags it by device and app id, then
 * requests an FCM token, which getOrCreateAccount stores on the current account record.
 * changeSetStore builds an AuthGatedEventSink once an application id exists and routes its sync
 * requests into completionSubject, which getOnSyncSuccess exposes. Record creation and migration
 * updates run under lock between beginUpdate and endUpdate.
 */
package unnamed

import androidx.annotation.WorkerThread
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.galtetor.app.App
import com.google.firebase.messaging.FirebaseMessaging
import com.galtetor.core.utilities.FileUtils
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.OkHttpClient

/**
 * v2manifest supplies the account manager whose unsynced record provides the device id,
 * application id and auth token; create() builds an instance with a file store.
 */
class ManifestSyncManager(v2manifest: Single<AccountManager2>, diskIO: RecordStore2?,
                          private val dbName: String,
                          private val timeKeeper: TimeKeeper,
                          private val httpClient: OkHttpClient)
    : RecordStore3() {

    private val manifestSource = v2manifest
    private val diskIO: RecordStore2? = diskIO
    // relays the sync events of the current syncer
    private val completionSubject = PublishRelay.create<Unit>()
    /**
     * Built lazily by changeSetStore and guarded by syncerLock, which is separate from the record
     * lock.
     */
    private var syncer: ChangeApplier? = null
    private val syncerLock = Any()

    override fun onManifestLoaded() {
        super.onManifestLoaded()

        // blockingGet blocks the calling thread until the account manager is available.
        val app = manifestSource.blockingGet()
        val account = app.unsyncedRecord
        recordsObservable.ofType(AppPreferences::class.java)
                .blockingForEach { applyAccountUpdate(account, it) }
        registerWithMessagingService()
    }

    /**
     * Requests the FCM token and stores it on the account record.
     */
    private fun registerWithMessagingService() {
        try {
            val gApi = GoogleApiAvailabilityLight.getInstance()
            // Without Play Services the token request is skipped, and only a warning is logged.
            if (gApi.isGooglePlayServicesAvailable(App.instance)
                    != ConnectionResult.SUCCESS) {
                Logger.warn("FCM request will fail. Google Play Services is not available!")
                return
            }
            gApi.let {
                // The listener runs on the main executor; storing the token goes through
                // getOrCreateAccount, which may create the account record.
                FirebaseMessaging.getInstance().token.addOnCompleteListener(SchedulerProvider.mainExecutor()
                ) { task ->
                        if (!task.isSuccessful) {
                            Logger.warn("Could not get FCM token, task was not successful")
                            return@addOnCompleteListener
                        }
                        try {
                            val fcmToken = task.result
                            Logger.warn("FCM token received")
                            getOrCreateAccount().fcmToken = fcmToken
                        } catch(e: Exception) {
                            Logger.error(e, "FCM token unavailable.")
                        }
                    }
            }

        } catch (e: Exception) {
            Logger.error(e, "Cannot get FCM token, Google Play Services not available.")
        }
    }

    /**
     * Returns the account record of the current application id, creating it when it is missing.
     */
    fun getOrCreateAccount(): AppPreferences {
        // The record lock is held for the whole lookup and creation, so two callers cannot both
        // create a record for the same app id.
        synchronized(lock) {
            val unsyncedRecord = manifestSource.blockingGet().unsyncedRecord
            val appId = unsyncedRecord.applicationId

            var record = recordsObservable.ofType(AppPreferences::class.java)
                    .filter { it.appId == appId }
                    .blockingFirst(null)
            // Takes the migration status of a migrated record from one fixed package name on this
            // device; it is NONE when no record matches.
            val morpheusMigrationStatus = recordsObservable.ofType(AppPreferences::class.java)
                    .filter {
                        it.packageName == "com.getkeepsafe.morpheus"
                                && it.deviceId == unsyncedRecord.deviceId
                                && it.scopedStorageMigrationStatus.isMigrated
                    }
                    .map {
                        it.scopedStorageMigrationStatus
                    }
                    .blockingFirst(SignupStatus.NONE)

            if (record == null) {
                // The JVM allows a thread to re-enter a monitor it already holds, so this nested
                // lock does not deadlock.
                synchronized(lock) {
                    beginUpdate(true, 10002)
                    // finally makes endUpdate run even when building or adding the record throws.
                    try {
                        record = AppPreferences().apply {
                            // A new record gets a fresh id, the current app and device ids and the
                            // status found above, for example NONE when no migrated record exists.
                            regenerateId()
                            this.appId = appId
                            deviceId = unsyncedRecord.deviceId
                            scopedStorageMigrationStatus = morpheusMigrationStatus
                            addRecord(this)
                        }
                    } finally {
                        endUpdate(null)
                    }
                }
            } else {
                val applicationRecord = record!!
                // An existing record is only rewritten when a migrated status was found and
                // differs from its own, so repeated calls write nothing.
                if (morpheusMigrationStatus.isMigrated &&
                    morpheusMigrationStatus != applicationRecord.scopedStorageMigrationStatus) {
                    synchronized(lock) {
                        beginUpdate(true, 10004)
                        try {
                            applicationRecord.scopedStorageMigrationStatus = morpheusMigrationStatus
                        } finally {
                            endUpdate(null)
                        }
                    }
                }
            }
            return record!!
        }
    }

    private fun applyAccountUpdate(account: UnsyncedDataRecord, it: AppPreferences) {
        with(it) {
            syncable = true
            // On this device the current app's record gets buildNumber 6930 and other apps'
            // records become inactive; records of other devices are only made syncable.
            if (deviceId == account.deviceId) {
                if (appId == account.applicationId) {
                    buildNumber = 6930
                } else {
                    active = false
                }
            }
        }
    }

    fun getOnSyncSuccess(): Observable<Unit> = completionSubject

    override val manifestStore: RecordStore2?
        get() = diskIO

    @get:WorkerThread
    override val changeSetStore: ChangeApplier?
        get() {
            // Built at most once under syncerLock. While the applicationId is empty, null is returned
            // and a later call tries again.
            synchronized(syncerLock) {
                if (syncer == null) {
                    val app = manifestSource.blockingGet()
                    val unsyncedRecord = app.unsyncedRecord
                    if (unsyncedRecord.applicationId.isEmpty()) return null

                    Logger.info("Creating AccountManifestV3#EventSyncNetworkIO and thus creating/loading a SQLite db instance")
                    // The trailing lambda reports whether the unsynced record currently holds an
                    // auth token.
                    syncer = AuthGatedEventSink(EventRepository(dbName),
                                            timeKeeper,
                                            ManifestId.ACCOUNTS.id,
                                            recordFactory,
                                            unsyncedRecord.applicationId,
                                            app.createAccountAuth(),
                                            RecordDataCodec,
                                            httpClient) { app.unsyncedRecord.authToken != null }.apply {
                        // Links the sink back to this manager and forwards its sync requests to
                        // completionSubject, which reaches getOnSyncSuccess subscribers.
                        manifest = this@ManifestSyncManager
                        syncRequests.subscribe(completionSubject)
                    }
                }
                return syncer
            }
        }

    companion object {
        // builds a record for a stored record type; type 6 is the account record
        private val recordFactory: (Int) -> FieldRecord = { type ->
            if (type == 6) {
                AppPreferences()
            } else {
                Logger.debug("Unknown account record type $type")
                // Unknown types are still decoded, as PvPromptOfType, instead of throwing.
                PvPromptOfType(type)
            }
        }

        /**
         * Builds a manager backed by the ACCOUNTS manifest file and a database named after the
         * manifest id.
         */
        fun create(v2Manifest: Single<AccountManager2>): ManifestSyncManager {
            val manifestId = ManifestId.ACCOUNTS
            val manifestFile = manifestId.getAppManifestFile()
            // The directory must exist before RecordFileStore uses it. An id of 3 would give the
            // database name "manifest_3.db".
            FileUtils.mkdirsOrThrow(manifestFile.parentFile)
            val diskIO = RecordFileStore(manifestFile, recordFactory, RecordDataCodec)
            return ManifestSyncManager(v2Manifest, diskIO, "manifest_" + manifestId.id + ".db",
                    App.component.timeKeeper, App.httpClient)
        }
    }
}
