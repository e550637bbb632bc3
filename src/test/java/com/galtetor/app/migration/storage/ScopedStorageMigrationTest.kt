package com.galtetor.app.migration.storage

import android.content.Intent
import android.graphics.Color
import android.os.BatteryManager
import android.view.View
import android.widget.TextView
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.onboarding.PvAccessCodeActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvLoginActivity
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import java.io.File
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.FileKind
import unnamed.ManifestId
import unnamed.MediaRecord
import unnamed.R
import unnamed.SignedUpInstall
import unnamed.SignupStatus
import unnamed.ViewIds
import unnamed.connectNetwork
import unnamed.restartProcess
import unnamed.waitFor

/** The scoped-storage migration: a legacy vault on the device's shared storage moves into the app's own storage. */
@RunWith(RobolectricTestRunner::class)
class ScopedStorageMigrationTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aVaultOnSharedStorageMovesIntoTheAppsStorageTheNightAfterTheAccountLogsInAgain() = SignedUpInstall(app, legacy = true).use { install ->
        val pictures = listOf(install.jpeg(Color.RED), install.jpeg(Color.BLUE))
        install.importLegacy("Trip", pictures[0])
        install.importLegacy("Home", pictures[1])
        // An earlier version kept this vault on shared storage, which outlives the app: its manifest (saved in the
        // background) and its files.
        waitFor(2) { false }
        ManifestId.PRIMARY.getAppManifestFile().copyTo(ManifestId.PRIMARY.getManifestFile(), overwrite = true)
        records().forEach { record -> FileKind.values().forEach { kind -> record.getOrCreateMipmap().getFile(kind).takeIf { it.isFile }?.copyTo(File(record.blobFile, kind.name)) } }
        reinstall()
        // The remote config rolls the migration out; it is 20 seconds before 2 AM where the phone is, and the phone charges.
        install.servers.switchboard.setFeature("photos", "scoped-storage-migration", true, """{"max-files": 100,
            "include-shared-albums": false, "include-over-quota": false, "include-primary-sync-disabled": true, "include-paying-users": false,
            "include-unconfirmed-scoped-storage-warning": true, "minimum-version-code": 0, "scoped-storage-migration-version": 1}""", emptyMap())
        App.requestConfig.saveConfig("""{"config-server-override": "${install.servers.switchboard.url()}"}""")
        App.requestConfig.fetchConfig().blockingAwait()
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        val welcome = Screens.launch().get()
        welcome.findViewById<View>(R.id.skipButton).performClick()
        val login = Screens.open(PvLoginActivity::class.java, Screens.next(welcome)!!)
        login.findViewById<TextView>(R.id.emailInput).text = "me@example.com"
        login.findViewById<View>(R.id.submitButton).performClick()
        val code = Screens.open(PvAccessCodeActivity::class.java, Screens.next(login)!!)
        code.findViewById<TextView>(ViewIds.email_input).text = install.servers.accounts.mailedCode("me@example.com")
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(SimpleTimeZone(((2 * 3600 - 20) * 1000 - (System.currentTimeMillis() % 86_400_000).toInt() + 86_400_000) % 86_400_000, "Night"))
        try {
            // The login finds the vault on shared storage and queues its migration for 2 AM. The records are read once it
            // is done (a record read while its file moves keeps the file's old place).
            code.findViewById<View>(ViewIds.progress_button).performClick()
            assertTrue(waitFor(60) { App.session.scopedStorageMigrationManager.getMigrationState() == SignupStatus.COMPLETED })
        } finally {
            TimeZone.setDefault(zone)
        }
        assertTrue(originals().all { it.startsWith(app.filesDir) } && !ManifestId.PRIMARY.getManifestDirectory().walk().any { it.name == "ORIGINAL" })
        assertEquals(pictures.map { it.toList() }.toSet(), records().map { it.getOrCreateMipmap().readBytes(FileKind.ORIGINAL).toList() }.toSet())
        // The migration's log goes up to the account's server once the phone is online.
        connectNetwork()
        val trackingId = App.session.scopedStorageMigrationManager.getTrackingId()
        assertTrue(waitFor { install.servers.accounts.uploadedLog(trackingId, "scoped_storage_migration_log")?.let { String(it).contains("files migrated successfully: 2") } == true })
    }

    private fun records() = App.session.mediaManifests().getManifestById(ManifestId.PRIMARY.id).blockingGet()
        .recordsObservable.ofType(MediaRecord::class.java).toList().blockingGet()

    private fun originals() = records().map { it.getOrCreateMipmap().getFile(FileKind.ORIGINAL) }.also { assertEquals(2, it.size) }

    /** Removes the app and what it keeps in its own storage (not the device's shared storage), then installs it again and starts it. */
    private fun reinstall() {
        File(app.applicationInfo.dataDir, "shared_prefs").list()!!.map { it.removeSuffix(".xml") }
            .filter { it != "com.kii.galtetor.debug" }.forEach { app.deleteSharedPreferences(it) }
        app.databaseList().forEach { app.deleteDatabase(it) }
        listOf(app.filesDir, app.cacheDir, app.noBackupFilesDir, app.getExternalFilesDir(null)!!.parentFile!!)
            .forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
        restartProcess()
    }
}
