package com.galtetor.app.sync.privatecloud

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.main.MainActivity
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.msgpack.type.Value
import java.util.function.Function
import unnamed.FileKind
import unnamed.FolderRecord
import unnamed.LocalManifestStore
import unnamed.ManifestId
import unnamed.MediaRecord
import unnamed.R
import unnamed.SignedUpInstall
import unnamed.StatusIconView
import unnamed.VerificationState
import unnamed.ViewIds
import unnamed.connectNetwork
import unnamed.restartProcess
import unnamed.uninstall
import unnamed.waitFor
import unnamed.waitUntil

/** The legacy vault's backup: the upload chain to the files server, and a second install of the account downloading. */
@RunWith(RobolectricTestRunner::class)
class LegacyBackupTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun records() = App.session.mediaManifests().getManifestById(ManifestId.PRIMARY.id).blockingGet()
        .recordsObservable.ofType(MediaRecord::class.java).toList().blockingGet()

    /** What a record's thumbnail and preview hold on this install, by record id (null: not here). */
    private fun mipmaps() = records().associate { record ->
        record.id to listOf(FileKind.THUMBNAIL, FileKind.PREVIEW).map { kind -> record.getOrCreateMipmap().getFile(kind).takeIf { it.isFile }?.readBytes()?.toList() }
    }

    @Test
    fun backupUploadsAndVerifiesTwoFilesWhichASecondInstallDownloads() = SignedUpInstall(app, legacy = true).use { install ->
        install.importLegacy("Trip")
        val album = install.importLegacy("Home", install.jpeg(Color.BLUE))
        PrivateActivity.requestForceUnlock()
        val home = Screens.launch().get()
        (Screens.find(home.window.decorView) { it is StatusIconView }!!.parent as View).performClick()
        val cloud = Screens.open(PrivateCloudActivity::class.java, Screens.next(home)!!)
        cloud.findViewById<View>(ViewIds.backup_button).performClick()
        // Hashes, chunks, mipmaps, then the files server verifies each file (each step waits for the network).
        waitFor(60) { connectNetwork(); records().all { it.verificationState == VerificationState.VERIFIED } }
        assertEquals(listOf(VerificationState.VERIFIED, VerificationState.VERIFIED), records().map { it.verificationState })
        waitUntil { cloud.findViewById<TextView>(ViewIds.space_used_value).text == app.getString(R.string.used_of_total, 2, 2) }
        val uploaded = mipmaps()

        // The files server fails the next manifest upload each of the six times the client tries it (about a minute):
        // the syncer's own retry then sends the album's new name.
        val logs = ReflectionHelpers.getField<Map<String, List<Value>>>(install.servers.files, "manifests")
        ReflectionHelpers.setField(install.servers.files, "manifests", object : HashMap<String, List<Value>>(logs) {
            var failed = 0
            override fun computeIfAbsent(key: String, make: Function<in String, out List<Value>>): List<Value> =
                if (failed == 6) super.computeIfAbsent(key, make) else { failed++; error("overloaded") }
        })
        (App.session.mediaManifests().getManifestById(ManifestId.PRIMARY.id).blockingGet().getRecord(album) as FolderRecord).name = "House"
        assertTrue(waitFor(100) { ReflectionHelpers.getField<Map<String, List<Value>>>(install.servers.files, "manifests").values.flatten().any { "House" in "$it" } })

        // The files server loses them: the next start's hashed verify finds them missing and queues them again.
        ReflectionHelpers.getField<MutableMap<*, *>>(install.servers.files, "files").clear()
        restartProcess()
        PrivateActivity.requestForceUnlock()
        Screens.launch().get()
        val done = LocalManifestStore(app)
        waitFor(60) { connectNetwork(); done.isReverifyDone(ManifestId.PRIMARY.id) && records().all { it.verificationState == VerificationState.VERIFIED } }
        assertTrue(done.isHashReuploadDone(ManifestId.PRIMARY.id) && done.isReverifyDone(ManifestId.PRIMARY.id))
        assertEquals(listOf(VerificationState.VERIFIED, VerificationState.VERIFIED), records().map { it.verificationState })

        // The account on a new device: nothing of the first install is there, only its server settings.
        uninstall()
        restartProcess()
        Screens.logIn("me@example.com", install.servers)
        PrivateActivity.requestForceUnlock()
        val home2 = Screens.launch().get()
        assertEquals(MainActivity::class.java, home2.javaClass)
        val albums = home2.findViewById<RecyclerView>(ViewIds.recyclerView)
        val rows = mutableSetOf<String>()
        waitUntil { rows += install.texts(albums); albums.scrollBy(0, albums.height / 2); rows.containsAll(listOf("Trip", "House")) }
        // The next start fetches the thumbnails and previews of the synced files.
        restartProcess()
        PrivateActivity.requestForceUnlock()
        Screens.launch().get()
        waitFor(20) { mipmaps() == uploaded }
        assertEquals(uploaded, mipmaps())
    }
}
