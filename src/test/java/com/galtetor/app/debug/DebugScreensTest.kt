/*
 * Opens each debug screen of a debug build under Robolectric and checks that it starts and fills
 * its view: the debug menu's entries, the analytics log, the switchboard overrides, an
 * experiment's cohorts, the media-sync queue and the replication state. @Before sets the static
 * DebugFlags.debug and grants media read permissions, and @After clears the flag again, so every
 * test depends on that shared flag. The helper open drives an activity through its whole setup
 * lifecycle. Tests that need an account run their body inside a SignedUpInstall, which use closes
 * when the body ends.
 */
package com.galtetor.app.debug

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.database.DatabaseUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.App
import com.galtetor.app.debug.logs.LogsActivity
import com.galtetor.app.experiments.testing.ExperimentDetail
import com.galtetor.app.experiments.testing.SwitchboardTesting
import com.galtetor.app.rewrite.debug.PvCouchbaseDebugActivity
import com.galtetor.app.rewrite.debug.PvMediaSyncDebugActivity
import com.galtetor.app.rewrite.debug.PvSwitchboardOverrideActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.SwitchboardServer
import unnamed.AnalyticsEvent
import unnamed.AnalyticsProvider
import unnamed.DebugFlags
import unnamed.LogsDatabaseHelper
import unnamed.OverrideDialog
import unnamed.PrivateCloudNagExperiment
import unnamed.ViewIds
import unnamed.cohortSpinner
import com.getkeepsafe.morpheus.R
import unnamed.SignedUpInstall
import unnamed.waitFor

/** The debug screens a debug build's main menus open: each opens and shows what it inspects. */
@RunWith(RobolectricTestRunner::class)
class DebugScreensTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun debugBuild() {
        // Static flag that every screen built afterwards reads. releaseBuild resets it, so it does
        // not carry over into other test classes in the same process.
        DebugFlags.debug = true
        // Granted on the application's shadow, so each activity built after this sees the
        // permissions as already held.
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    }

    @After
    fun releaseBuild() {
        DebugFlags.debug = false
    }

    /**
     * setup() runs create, start, post-create, resume and visible in order. The intent defaults to
     * an explicit one for the type, and tests pass their own when the screen reads extras.
     */
    private fun <A : Activity> open(type: Class<A>, intent: Intent = Intent(context, type)): A =
        Robolectric.buildActivity(type, intent).setup().get().also { waitFor(5) { true } }

    @Test
    fun everyDebugMenuItemOpensItsScreen() = SignedUpInstall(context, email = "menus@example.com").use {
        val menu = MenuBuilder(context)
        DebugMenus.updateDebugMenuVisibility(menu)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // For each menu item, handleMenuItem must claim it and record a started intent. The
        // activity that intent names is then built, and the item is kept only if that screen is
        // already finishing. The result is the list of titles of the screens that closed at once.
        val closed = (0 until menu.size()).map { menu.getItem(it) }.filter { item ->
            assertTrue(DebugMenus.handleMenuItem(item.itemId, host))
            val intent = shadowOf(host).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            open(Class.forName(intent.component!!.className) as Class<Activity>, intent).isFinishing
        }.map { it.title.toString() }
        // The count of items after updateDebugMenuVisibility in a debug build. Adding or removing
        // a debug entry changes this number.
        assertEquals(11, menu.size())
        // The legacy manifests screen closes on an install that runs the rewrite.
        assertEquals(listOf("Debug: manifests"), closed)
    }

    @Test
    fun analyticsLogListsTheTrackedEvents() {
        // Hooks up the listener whose writes fill the logs table queried below.
        App.instance.appInitializer.installDebugLogListener()
        val event = AnalyticsEvent("debug_log_test", listOf(AnalyticsProvider.AMPLITUDE), false, false, true)
        // The log listens from a background thread: events tracked before it is listening are not written.
        LogsDatabaseHelper(context).use { db ->
            assertTrue(waitFor(5) { App.appConfig.trackEvent(event).let { DatabaseUtils.queryNumEntries(db.readableDatabase, "logs") > 0 } })
        }

        val logs = open(LogsActivity::class.java)
        val list = logs.findViewById<RecyclerView>(ViewIds.recycler_view)
        // The adapter may still be null while the list loads, and the elvis gives 0 then, so the
        // wait keeps polling.
        assertTrue(waitFor(5) { (list.adapter?.itemCount ?: 0) > 0 })
    }

    @Test
    fun switchboardOverrideTurnsAFetchedFlagOff() = SwitchboardServer().use { server ->
        server.setFeature("photos", "debug_flag", true, "{}", emptyMap())
        // Points the request config at the local switchboard server, so fetchConfig reads the flag
        // set above. blockingAwait makes the fetch finish before the screen opens.
        App.requestConfig.saveConfig("""{"config-server-override": "${server.url()}"}""")
        App.requestConfig.fetchConfig().blockingAwait()

        val list = open(PvSwitchboardOverrideActivity::class.java).viewBinding.recycler
        assertTrue(waitFor(5) { (list.adapter?.itemCount ?: 0) > 0 })
        // A RecyclerView has no child views until it is measured and laid out. This forced
        // 1080×1920 pass makes the view holder for position 0 exist for the click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Clicking the first row shows an OverrideDialog. Turning its toggle off is what writes
        // the override checked below.
        val sheet = ShadowDialog.getLatestDialog() as OverrideDialog
        sheet.findViewById<CompoundButton>(R.id.toggle)!!.isChecked = false

        assertEquals("debug_flag", sheet.key)
        // The default passed is true, so a false result can only come from the override that the
        // toggle wrote.
        assertFalse(App.requestConfig.getBooleanFlag("debug_flag", true))
    }

    @Test
    fun experimentOpensWithItsCohorts() {
        val experiments = open(SwitchboardTesting::class.java)
        // ExperimentDetail reads the experiment's name from its intent. The list screen serves as
        // the context that builds that intent.
        val detail = open(ExperimentDetail::class.java, ExperimentDetail.createIntent(experiments, PrivateCloudNagExperiment.name))
        assertEquals(PrivateCloudNagExperiment.name, detail.title)
        // The spinner holds one entry per cohort plus one more. For example, three cohorts give a
        // count of 4.
        assertEquals(PrivateCloudNagExperiment.cohorts.size + 1, detail.cohortSpinner().adapter.count)
    }

    @Test
    fun mediaSyncDebugShowsTheQueuedWork() = SignedUpInstall(context, email = "sync@example.com").use {
        val screen = open(PvMediaSyncDebugActivity::class.java)
        // Only the label's prefix is checked, not the count that follows it.
        assertTrue(waitFor(5) { screen.viewBinding.allPendingText.text.startsWith("All Pending Work: ") })
    }

    @Test
    fun replicationDebugShowsTheReplicatorState() = SignedUpInstall(context, email = "replication@example.com").use {
        val screen = open(PvCouchbaseDebugActivity::class.java)
        // Only the prefix is checked here as well, so the assertion holds whatever the
        // replicator's count is.
        assertTrue(waitFor(5) { screen.findViewById<TextView>(R.id.albumOrderCountText).text.startsWith("Album Order Count: ") })
    }
}
