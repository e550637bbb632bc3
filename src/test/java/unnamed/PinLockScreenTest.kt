package unnamed

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.galtetor.app.App
import com.galtetor.app.main.MainActivity
import com.galtetor.app.morpheus.settings.AppDisguiseSettingsActivity
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.galtetor.app.secretdoor.SecretDoorTutorialActivity
import com.galtetor.app.settings.main.MainSettingsActivity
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
import java.time.Duration

/** The lock over the vault: the account's PIN, checked by the app's own lock screen, opens it; a wrong one is refused. */
@RunWith(RobolectricTestRunner::class)
class PinLockScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun install() = grantPermissions()

    /** The row of [screen] that shows [label], once it shows. */
    private fun row(screen: Activity, label: String, install: SignedUpInstall): View {
        var row: View? = null
        waitUntil { row = Screens.find(screen.window.decorView) { it.hasOnClickListeners() && label in install.texts(it) }; row != null }
        return row!!
    }

    @Test
    fun afterARelaunchTheCalculatorLeadsToThePinPadWhichRefusesAWrongPinAndOpensWithTheRightOne() = LocalServers(app).use {
        Screens.onboard("lock@example.com", "2580")
        App.settings.appLockManager.onBackground()
        Screens.launch()
        val lock = ShadowDialog.getLatestDialog()
        // Laid out at the phone's size, the calculator spans the screen, and after its logo so does the PIN's display.
        val screenWidth = app.resources.displayMetrics.widthPixels
        val door = lock.findViewById<ViewGroup>(R.id.secretDoorContainer)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(screenWidth, door.getChildAt(0).width)
        door.findViewById<View>(R.id.icon).performLongClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(screenWidth, lock.findViewById<View>(R.id.inputDisplayContainer).width)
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
    fun aLockoutStillRunningWhenTheAppIsOpenedAgainKeepsEvenTheRightPinOut() = LocalServers(app).use {
        Screens.onboard("lockout@example.com", "2580")
        // The user leaves the app and opens it from the launcher again; a long press on the calculator's logo opens the pad.
        fun relaunchToPad(): Dialog {
            App.settings.appLockManager.onBackground()
            Screens.launch()
            return ShadowDialog.getLatestDialog().apply { findViewById<View>(R.id.icon).performLongClick() }
        }
        val lock = relaunchToPad()
        // The third wrong PIN locks the pad for 20 seconds; each "incorrect" message before it holds input for three.
        for (tries in 1..3) {
            Screens.tap(lock.window.decorView, "1", "1", "1", "1", "OK")
            waitUntil { App.settings.lockPreferences.numberOfTries == tries }
            if (tries < 3) Thread.sleep(3100)
        }
        // Opened again while the lockout runs.
        val again = relaunchToPad()
        Screens.tap(again.window.decorView, "2", "5", "8", "0")
        assertFalse(waitFor(3) { !again.isShowing })
    }

    @Test
    fun aLegacyLockLeftForTheHomeScreenIsTheLockAgainFromTheLauncherNotTheForgotPinScreen() {
        SignedUpInstall(app, legacy = true, email = "legacyrelaunch@example.com").use { install ->
            install.setPin("2580")
            // The user opens the app from the launcher, leaves it, comes back to its lock and leaves that too.
            val first = Screens.launch().pause().stop().restart().start().resume()
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            first.pause().stop()
            assertTrue(Screens.launch().get() is MainActivity)
            waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.icon) != null } == true }
        }
    }

    @Test
    fun aLegacyVaultOpensWithItsPinThroughTheCalculatorAndAfterItsDisguiseSettingsThroughTheScanner() {
        SignedUpInstall(app, legacy = true, email = "legacylock@example.com").use { install ->
            install.setPin("2580")
            // The user opens the app from the launcher, leaves it for the home screen and opens it from the launcher again.
            Screens.launch().pause().stop()
            val home = Screens.launch().get()
            waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.icon) != null } == true }
            val calculatorLock = ShadowDialog.getLatestDialog()
            calculatorLock.findViewById<View>(R.id.icon).performLongClick()
            Screens.tap(calculatorLock.window.decorView, "2", "5", "8", "0")
            waitUntil { !calculatorLock.isShowing }

            shadowOf(home).clickMenuItem(ViewIds.settings)
            val settings = Screens.open(MainSettingsActivity::class.java, Screens.next(home)!!)
            row(settings, app.getString(SettingsItem.APP_DISGUISE.title), install).performClick()
            val disguisesScreen = Robolectric.buildActivity(AppDisguiseSettingsActivity::class.java, Screens.next(settings)!!).setup()
            val disguises = disguisesScreen.get()
            row(disguises, app.getString(LauncherAlias.SCANNER.title), install).performClick()
            val tutorial = Screens.open(SecretDoorTutorialActivity::class.java, Screens.next(disguises)!!)
            // The tutorial points at the scanner: tapping it asks to confirm the change.
            val tip = Screens.find(tutorial.window.decorView) { it is Showcase }!!
            val target = tutorial.findViewById<View>(ViewIds.tutorialAnchor)
            val at = IntArray(2).also(target::getLocationInWindow)
            val from = IntArray(2).also(tip::getLocationInWindow)
            tip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                at[0] - from[0] + target.width / 2f, at[1] - from[1] + target.height / 2f, 0))
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Back on the disguise list, the user goes to the home screen and opens the app from the launcher: the scanner covers the lock.
            disguisesScreen.pause().resume().pause().stop()
            Screens.launch()
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val lock = ShadowDialog.getLatestDialog()
            ContainerViews.gestureTarget(lock.window.decorView).performLongClick()
            Screens.tap(lock.window.decorView, "2", "5", "8", "0")
            waitUntil { !lock.isShowing }
        }
    }
}
