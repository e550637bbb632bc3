/*
 * Drives the front door activity under Robolectric and checks which screen it starts: the welcome
 * screen on a fresh install with media permissions, and the permission screen without them. A
 * saved minimum version forces the upgrade screen, and FrontDoorRouter starts one screen per
 * failure it is given. frontDoorStarts runs the main looper until the front door records a started
 * activity, and open builds whatever activity an intent names. One test counts opens across
 * repeated launches of a legacy account, with the remote flag served by a local switchboard.
 */
package com.galtetor.app.frontdoor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.help.LegacyAndroidChangesActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvNoStoragePermissionActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvWelcomeActivity
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.galtetor.app.rewrite.redesign.update.PvForcedUpdateActivity
import com.getkeepsafe.morpheus.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppRootMissing
import unnamed.ExternalStorageUnavailable
import unnamed.ForcedUpdateState
import unnamed.LocalServers
import unnamed.ServiceUnavailableFailure
import unnamed.UpdateStatus
import unnamed.grantPermissions
import unnamed.waitFor

/** The front door sends a fresh install to its first screen, and each failure to the screen that tells of it; it counts each open. */
@RunWith(RobolectricTestRunner::class)
class FrontDoorTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Opens the front door with the app's own intent and returns the intent of the screen it starts next. */
    private fun frontDoorStarts(): Intent {
        val frontDoor = Robolectric.buildActivity(FrontDoorActivity::class.java, FrontDoorActivity.createIntent(app)).setup().get()
        // Makes up to 3000 passes with a 10 ms sleep each, at least 30 s in all. Each pass runs
        // the main looper's queued work and then returns the first intent the shadow recorded. If
        // nothing is ever started, the error below fails the test.
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(frontDoor).nextStartedActivity?.let { return it }
            Thread.sleep(10)
        }
        error("the front door started nothing")
    }

    /**
     * The intent must be explicit, or component!! throws. The class it names is loaded, checked to
     * be an Activity and driven through setup.
     */
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    /**
     * Grants the two media permissions that decide between the welcome screen and the permission
     * screen in the tests below.
     */
    private fun grantMediaPermissions() =
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)

    @Test
    fun freshInstallGoesToWelcome() {
        grantMediaPermissions()
        val next = frontDoorStarts()
        assertEquals(PvWelcomeActivity::class.java.name, next.component!!.className)
        // Building the screen from the front door's own intent checks that it starts without
        // throwing.
        open(next)
    }

    @Test
    fun withoutStoragePermissionItAsksForItAndGoesOnOnceGranted() {
        // Nothing is granted in this test, so the front door routes to the permission screen.
        val next = frontDoorStarts()
        assertEquals(PvNoStoragePermissionActivity::class.java.name, next.component!!.className)
        val screen = open(next)
        screen.findViewById<View>(R.id.grantButton).performClick()
        // The system's permission dialog: the user allows.
        shadowOf(screen).nextStartedActivity
        // The shadow keeps the last requestPermissions call. Its request code and permission list
        // are fed back below, as the system would return them after the user allows.
        val request = shadowOf(screen).lastRequestedPermission
        grantMediaPermissions()
        // Every requested permission is answered as granted: an array the size of the request,
        // each element PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals(PvWelcomeActivity::class.java.name, Screens.next(screen)?.component?.className)
    }

    @Test
    fun minimumVersionInTheRemoteConfigForcesAnUpgrade() {
        grantMediaPermissions()
        // A saved remote config with a minimum version, which the front door answers with
        // ForceUpgradeActivity instead of the welcome screen.
        App.requestConfig.saveConfig("""{"remote-config-update-required": {"values": {"min-version": 6931}}}""")
        val next = frontDoorStarts()
        assertEquals(ForceUpgradeActivity::class.java.name, next.component!!.className)
        open(next)
    }

    /** Each open through the front door counts: a legacy account's home tells of Android's changes from the fourth open on, as the remote config asks. */
    @Test
    fun theLegacyHomeShowsAndroidsChangesFromTheFourthOpen() = LocalServers(app).use { servers ->
        grantPermissions(storage = true)
        // The account was made on another phone; the first open logs it in.
        servers.signUp(app, "me@example.com", legacy = true)
        // This login is the first open, so the loop below covers opens two, three and four.
        Screens.logIn("me@example.com", servers)
        servers.switchboard.setFeature("photos", "legacy-android-changes-screen", true, "{}", emptyMap())
        App.requestConfig.saveConfig("""{"config-server-override": "${servers.switchboard.url()}"}""")
        // The flag is set on the server and fetched before the loop, so every open sees it.
        App.requestConfig.fetchConfig().blockingAwait()
        // Each element is whether that open started the changes screen. The expected list [false,
        // false, true] means opens two and three do not start it and open four does.
        val shown = (2..4).map {
            // Each launch opens unlocked, so the home screen itself runs and can start the changes
            // screen.
            PrivateActivity.requestForceUnlock()
            val home = Screens.launch().get()
            // waitFor returns whether the condition held within 3 s. An open that never starts the
            // screen yields false after the full wait.
            waitFor(3) { shadowOf(home).nextStartedActivity?.component?.className == LegacyAndroidChangesActivity::class.java.name }
        }
        assertEquals(listOf(false, false, true), shown)
    }

    @Test
    fun eachFailureOpensItsScreen() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The router is built on a bare AppCompatActivity, so each failure can be sent to it
        // without going through the front door.
        val router = FrontDoorRouter(activity, App.accountStore.manifests(), App.requestConfig)
        mapOf(
            ExternalStorageUnavailable to NoExternalStorageActivity::class.java,
            ServiceUnavailableFailure to ServiceUnavailableActivity::class.java,
            AppRootMissing to MissingDataActivity::class.java,
            ForcedUpdateState(UpdateStatus.FORCED_UPDATE) to PvForcedUpdateActivity::class.java,
        ).forEach { (failure, screen) ->
            router.performRedirect(failure)
            // nextStartedActivity removes the intent it returns, so each pass reads only the start
            // caused by its own redirect.
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, next.component!!.className)
            open(next)
        }
    }
}
