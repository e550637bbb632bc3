package com.galtetor.app.migration.rewrite

import android.app.Activity
import android.content.Intent
import android.view.View
import com.galtetor.app.App
import com.galtetor.app.migration.rewrite.force.PvBlockingMigrationActivity
import com.galtetor.app.rewrite.redesign.main.PvMainActivity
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

    /** Opens the activity an intent names (the launcher's names an alias of it). */
    private fun open(intent: Intent): Activity {
        val info = RuntimeEnvironment.getApplication().packageManager.getActivityInfo(intent.component!!, 0)
        return Robolectric.buildActivity(Class.forName(info.targetActivity ?: info.name).asSubclass(Activity::class.java), intent).setup().get()
    }

    /** Opens [intent] and then the screen it starts. */
    private fun opensNext(intent: Intent): Activity {
        val from = open(intent)
        var next: Intent? = null
        waitUntil { next = shadowOf(from).nextStartedActivity; next != null }
        return open(next!!)
    }

    @Test
    fun aLegacyVaultMovesIntoTheRewriteWhoseHomeListsItsAlbumsAndFiles() = SignedUpInstall(app, legacy = true).use { install ->
        install.importLegacy("Trip")
        install.importLegacy("Home", install.jpeg(9))
        App.requestConfig.saveConfig("""{"blocking-migration": {"isActive": true, "values": {"allow-tid-cbid-mismatch": false, "allow-multi-platform": false}}}""")

        val blocking = opensNext(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertEquals(PvBlockingMigrationActivity::class.java, blocking.javaClass)
        connectNetwork()
        var service: Intent? = null
        waitUntil { service = shadowOf(app).nextStartedService; service?.component?.className == RewriteMigrationService::class.java.name }
        Robolectric.buildService(RewriteMigrationService::class.java, service).create()
        val migration = App.session.rewriteMigrationController
        waitFor(60) { migration.migrationState2 == TaskState.FINISHED }
        assertEquals(TaskState.FINISHED, migration.migrationState2)

        // The screen's button restarts the app, which ends its process once it leaves the screen.
        blocking.findViewById<View>(R.id.buttonMigrationComplete).performClick()
        var restart: Intent? = null
        waitUntil { restart = shadowOf(blocking).nextStartedActivity; restart != null }
        restartProcess()
        val home = opensNext(restart!!)
        assertEquals(PvMainActivity::class.java, home.javaClass)
        waitUntil { install.texts(home.findViewById(R.id.recyclerAlbums)).containsAll(listOf("Trip", "Home")) }
        val albums = App.settings.albumRepository
        assertEquals(listOf("Home", "Trip"), albums.observeAllFiles().blockingFirst().map { albums.getAlbum(it.albumId).blockingGet().name }.sorted())
    }
}
