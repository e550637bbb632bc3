package unnamed

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.galtetor.app.rewrite.redesign.settings.PvSettingsMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The lock over a private screen: the account's PIN, checked by the app's own lock screen, opens it; a wrong one is refused. */
@RunWith(RobolectricTestRunner::class)
class PinLockScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun install() = grantPermissions()

    /** Onboards with PIN 1234, locks, opens a private screen and turns the calculator over to the PIN pad. */
    private fun lockedPad(email: String): android.app.Dialog {
        Screens.onboard(email, "1234")
        App.settings.appLockManager.onBackground()
        Screens.open(PvSettingsMainActivity::class.java, PvSettingsMainActivity.createIntent(app))
        val lock = ShadowDialog.getLatestDialog()
        lock.findViewById<ViewGroup>(R.id.secretDoorContainer).findViewById<View>(R.id.icon).performLongClick()
        return lock
    }

    @Test
    fun aWrongPinIsRefusedAndTheRightOneOpens() = LocalServers(app).use {
        val lock = lockedPad("lock@example.com")
        Screens.tap(lock.window.decorView, "1", "1", "1", "1", "OK")
        waitUntil { App.settings.lockPreferences.numberOfTries == 1 }
        assertTrue(lock.isShowing)
        // The "incorrect" message holds input for three seconds.
        Thread.sleep(3100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        Screens.tap(lock.window.decorView, "1", "2", "3", "4")
        waitUntil { !lock.isShowing }
        assertEquals(0, App.settings.lockPreferences.numberOfTries)
    }
}
