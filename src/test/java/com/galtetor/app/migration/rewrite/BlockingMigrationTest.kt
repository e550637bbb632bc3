/*
 * Drives a legacy install through the blocking migration from start to finish under Robolectric.
 * It seeds two legacy albums, saves config that turns the migration on, and checks that the first
 * launch lands on the blocking screen. It then runs the migration service from the
 * started-services queue and waits for the controller to finish. After the completion button and a
 * process restart, it checks that the rewrite home and the album repository both hold the two
 * albums.
 */
package com.galtetor.app.migration.rewrite

import android.content.Intent
import android.graphics.Color
import android.view.View
import com.galtetor.app.App
import com.galtetor.app.migration.rewrite.force.PvBlockingMigrationActivity
import com.galtetor.app.rewrite.redesign.main.PvMainActivity
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.getkeepsafe.morpheus.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.SignedUpInstall
import unnamed.TaskState
import unnamed.connectNetwork
import unnamed.restartProcess
import unnamed.waitFor
import unnamed.waitUntil

/** The blocking legacy-to-rewrite migration, which the remote config turns on for a legacy install. */
@RunWith(RobolectricTestRunner::class)
class BlockingMigrationTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aLegacyVaultMovesIntoTheRewriteWhoseHomeListsItsAlbumsAndFiles() = SignedUpInstall(app, legacy = true).use { install ->
        install.importLegacy("Trip")
        install.importLegacy("Home", install.jpeg(Color.BLUE))
        // The config is saved before the launch below, which the next assert expects to be the
        // blocking screen.
        App.requestConfig.saveConfig("""{"blocking-migration": {"isActive": true, "values": {"allow-tid-cbid-mismatch": false, "allow-multi-platform": false}}}""")

        val blocking = Screens.launch().get()
        assertEquals(PvBlockingMigrationActivity::class.java, blocking.javaClass)
        connectNetwork()
        var service: Intent? = null
        // Each check pops one intent off Robolectric's started-services queue, so the loop
        // consumes intents until the rewrite migration service's intent shows up, and service
        // holds that intent.
        waitUntil { service = shadowOf(app).nextStartedService; service?.component?.className == RewriteMigrationService::class.java.name }
        // Robolectric only records started services, so the test builds and creates this one
        // itself with the captured intent.
        Robolectric.buildService(RewriteMigrationService::class.java, service).create()
        val migration = App.session.rewriteMigrationController
        // waitFor does not fail on its own, so the assert below catches a wait that ended before
        // FINISHED.
        waitFor(60) { migration.migrationState2 == TaskState.FINISHED }
        assertEquals(TaskState.FINISHED, migration.migrationState2)

        // The screen's button starts the app anew, in a new process once this one leaves the screen.
        blocking.findViewById<View>(R.id.buttonMigrationComplete).performClick()
        // The click must lead to the package's launch activity, compared by component.
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, Screens.next(blocking)?.component)
        restartProcess()
        val home = Screens.launch().get()
        assertEquals(PvMainActivity::class.java, home.javaClass)
        waitUntil { install.texts(home.findViewById(R.id.recyclerAlbums)).containsAll(listOf("Trip", "Home")) }
        val albums = App.settings.albumRepository
        // Each file is mapped to its album's name and the names are sorted, so with one file per
        // album the result equals both names.
        waitUntil { albums.observeAllFiles().blockingFirst().map { albums.getAlbum(it.albumId).blockingGet().name }.sorted() == listOf("Home", "Trip") }
    }
}
