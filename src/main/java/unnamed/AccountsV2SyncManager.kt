/*
 * Extends the base account manager so that, when the manifest finishes loading, records from a
 * legacy userlog file are imported into the store once, before the base post-load step runs and a
 * Firebase messaging token is requested for the own account record. The store's migrated flag in
 * LocalManifestStore gates the import. The flag is set even when no candidate file could be
 * parsed, so a failed or empty import is not retried on later loads. The factory wires a
 * file-backed record store and two candidate legacy files, and the instance keeps that candidate
 * list for the migration.
 */
package unnamed

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.galtetor.app.App
import com.google.firebase.messaging.FirebaseMessaging
import okhttp3.OkHttpClient
import java.io.File

/**
 * Account manifest sync manager that also migrates the old userlog files.
 */
internal class AccountsV2SyncManager(private val legacyFiles: List<File>,
                                      localRecordStore: RecordStore2?,
                                      httpClient: OkHttpClient, versionCode: Int, packageName: String,
                                      baseSyncUrl: String, deviceInfoProvider: () -> DeviceInfo2):
        AccountManager2(localRecordStore, httpClient, versionCode, packageName, baseSyncUrl, deviceInfoProvider) {

    /**
     * The outer try covers the availability check and starting the token request. Errors raised
     * later inside the completion listener are caught by its own try.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun requestFcmToken() {
        try {
            // No token is requested when Play Services is not available; the own registration's
            // FCM token is then left unchanged.
            if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(App.instance) != ConnectionResult.SUCCESS) {
                Logger2.log("FCM request will fail. Google Play Services is not available!")
                return
            }

            // The completion listener runs on the main executor, so the FCM token is only
            // written there.
            FirebaseMessaging.getInstance().token
                    .addOnCompleteListener(SchedulerProvider.mainExecutor()) onComplete@ { task ->
                        if (!task.isSuccessful) {
                            Logger2.log("Could not get FCM token for V2 manifest, task was not successful")
                            return@onComplete
                        }

                        // Reading the result or the own account record may throw. The error is
                        // only logged, and the previous token stays in place.
                        try {
                            val token = task.result
                            Logger2.log("FCM token for V2 received")
                            getOwnAccountRecord().fcmToken = token
                        } catch (e: Exception) {
                            Logger2.error(e, "FCM token unavailable for V2 manifest.")
                        }
                    }
        } catch (e: Exception) {
            Logger2.error(e, "Cannot get FCM token for V2 manifest, Google Play Services not available.")
        }
    }

    override fun onManifestLoaded() {
        // Migrate the old userlog files once, using the first one that can be read.
        val store = LocalManifestStore(App.instance)
        // The migrated flag is set after the loop whether or not any file was parsed, so this
        // block runs at most once per store.
        if (!store.isMigrated()) {
            for (file in legacyFiles) {
                // A null result means the file gave no records, and the loop moves on to the next
                // candidate. The factory lists the file in rootDir before the one in oldRootDir.
                val records = ManifestParser.parseUserlogFile(file)
                if (records != null) {
                    // The whole batch of additions sits inside one begin/end pair under the lock.
                    // endUpdate in finally closes the update even if addRecord throws midway.
                    synchronized(lock) {
                        beginUpdate(true, 10000)
                        try {
                            for (record in records) {
                                addRecord(record)
                            }
                        } finally {
                            endUpdate(null)
                        }
                    }

                    if (Logger2.level() > 0) {
                        Logger2.log(null, "Ran userlog migration, created ${records.size} records")
                    }
                    // Only the first parsable file is imported. Later candidates are ignored even
                    // if they also exist.
                    break
                }
            }
            store.setMigrated(true)
        }
        // Do the standard post-load stuff then request the FCM token.
        super.onManifestLoaded()
        requestFcmToken()
    }

    companion object Factory {
        /**
         * Both legacy candidates share one file name, in the current and the old root directory.
         * The account store lives in rootDir, and the sync URL depends on the debug flag.
         */
        fun create(rootDir: File, oldRootDir: File, deviceInfoProvider: () -> DeviceInfo2): AccountManager2 {
            return AccountsV2SyncManager(
                    legacyFiles = listOf(File(rootDir, "userlog.mpack"),
                            File(oldRootDir, "userlog.mpack")),
                    localRecordStore = RecordFileStore(
                            file = File(rootDir, "accountsv2.mpack"),
                            recordFactory = AccountManager2.recordFactory,
                            converter = RecordDataCodec),
                    httpClient = App.httpClient,
                    versionCode = 6930,
                    packageName = "com.example.vault",
                    baseSyncUrl = ServerUrlConfig.getAccountUrl(App.instance, DebugFlags.isDebugEnabled),
                    deviceInfoProvider = deviceInfoProvider
            )
        }
    }
}
