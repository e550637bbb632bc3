package unnamed

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.galtetor.app.App
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The lock over the vault: the account's PIN, checked by the app's own lock screen, opens it; a wrong one is refused. */
@RunWith(RobolectricTestRunner::class)
class PinLockScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun install() = grantPermissions()

    /** Starts the app from the launcher and opens the screen the front door opens. */
    private fun relaunch(): ActivityController<out Activity> {
        val next = Screens.next(Screens.open(FrontDoorActivity::class.java, FrontDoorActivity.createIntent(app)))!!
        return Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup()
    }

    @Test
    fun afterARelaunchTheCalculatorLeadsToThePinPadWhichRefusesAWrongPinAndOpensWithTheRightOne() = LocalServers(app).use {
        Screens.onboard("lock@example.com", "2580")
        App.settings.appLockManager.onBackground()
        relaunch()
        val lock = ShadowDialog.getLatestDialog()
        lock.findViewById<ViewGroup>(R.id.secretDoorContainer).findViewById<View>(R.id.icon).performLongClick()
        Screens.tap(lock.window.decorView, "1", "1", "1", "1", "OK")
        waitUntil { App.settings.lockPreferences.numberOfTries == 1 }
        assertTrue(lock.isShowing)
        // The "incorrect" message holds input for three seconds.
        Thread.sleep(3100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        Screens.tap(lock.window.decorView, "2", "5", "8", "0")
        waitUntil { !lock.isShowing }
        assertEquals(0, App.settings.lockPreferences.numberOfTries)
    }

    @Test
    fun aLegacyVaultOpensThroughItsCalculatorWithItsPin() {
        SignedUpInstall(app, legacy = true, email = "legacylock@example.com").use {
            // The PIN, saved with the account and on this install as the app's PIN setup saves it.
            val saved = App.settings.accountPinSync.updatePin("2580", LockType.PIN).test()
            waitUntil { saved.isTerminated }
            saved.assertComplete()
            // Signup left the vault open; the user leaves it for the home screen and comes back through the launcher.
            relaunch().pause().stop()
            relaunch()
            val lock = ShadowDialog.getLatestDialog()
            lock.findViewById<View>(R.id.icon).performLongClick()
            Screens.tap(lock.window.decorView, "2", "5", "8", "0")
            waitUntil { !lock.isShowing }
        }
    }
}
