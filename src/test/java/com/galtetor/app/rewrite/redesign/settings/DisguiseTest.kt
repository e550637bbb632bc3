/*
 * Exercises the disguise features under Robolectric, with permissions granted before every test.
 * Covered are the calculator shown at the lock, the disguise picker with its showcase tutorial and
 * confirmation dialog, the launcher aliases a choice enables or disables, and the legacy settings
 * screens. The chosen disguise is read back through SecretDoorPreferences over the account store's
 * manifest, and launcher state through the package manager's component settings. pickTheScanner is
 * shared by two tests and leaves the confirmation dialog open, so each caller confirms it itself.
 */
package com.galtetor.app.rewrite.redesign.settings

import android.content.ComponentName
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.morpheus.settings.AppDisguiseSettingsActivity
import com.galtetor.app.secretdoor.SecretDoorSettingsActivity
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.galtetor.app.rewrite.redesign.settings.calculator.PvSettingsCalculatorActivity
import com.galtetor.app.rewrite.redesign.settings.morpheus.PvSettingsAppDisguiseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.LauncherAlias
import unnamed.LocalServers
import unnamed.R
import unnamed.SecretDoor
import unnamed.SecretDoorPreferences
import unnamed.SecretDoorType
import unnamed.SignedUpInstall
import unnamed.Showcase
import unnamed.ViewIds
import unnamed.grantPermissions
import unnamed.waitFor

/** Disguise: the calculator at the lock, and the launcher alias the disguise screen switches to. */
@RunWith(RobolectricTestRunner::class)
class DisguiseTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun install() = grantPermissions()

    @Test
    fun theCalculatorAtTheLockDoesSumsAndItsLogoLeadsToThePin() = LocalServers(app).use {
        Screens.onboard("eve@example.com", "1357")
        // Backgrounding the lock manager is what makes the settings screen opened next come up
        // behind the lock dialog taken below.
        App.settings.appLockManager.onBackground()
        Screens.open(PvSettingsMainActivity::class.java, PvSettingsMainActivity.createIntent(app))
        val lock = ShadowDialog.getLatestDialog()
        val door = lock.findViewById<ViewGroup>(R.id.secretDoorContainer)
        // Normal precedence applies: 12 × 3 is 36, plus 4 gives 40, not the 84 of 12 × (3 + 4).
        Screens.tap(door, "1", "2", "×", "3", "+", "4", "=")
        assertEquals("40", door.findViewById<TextView>(R.id.input).text.toString())

        // A long press on the calculator's icon leaves the disguise for the PIN pad; the four taps
        // that follow are the PIN given to onboard.
        door.findViewById<View>(R.id.icon).performLongClick()
        Screens.tap(lock.window.decorView, "1", "3", "5", "7")
        // waitFor returns whether the condition came true in time, hence the assertTrue around it.
        assertTrue(waitFor { !lock.isShowing })
        assertFalse(App.settings.appLockManager.shouldLock())
    }

    /** Picks the scanner on the disguise screen and completes its tutorial; returns the confirmation it asks. */
    private fun pickTheScanner(): AlertDialog {
        val screen = Screens.open(PvSettingsAppDisguiseActivity::class.java, PvSettingsAppDisguiseActivity.createIntent(app))
        // Rows are indexed by SecretDoor ordinal, so the enum order and the row order must match
        // for KSCANNER's row to be found.
        screen.findViewById<ViewGroup>(R.id.e).getChildAt(SecretDoor.KSCANNER.ordinal).performClick()
        // Idling the main looper runs the posted work that shows the tutorial, so the Showcase
        // view can be found next.
        shadowOf(Looper.getMainLooper()).idle()
        // The tutorial points at the logo: tapping it completes the tutorial.
        val tip = Screens.find(screen.window.decorView) { it is Showcase }!!
        val logo = screen.findViewById<View>(R.id.logo)
        // The touch goes to the showcase itself, so the logo's window position is turned into
        // showcase-local coordinates. For example, a logo at (100, 300) that is 48 wide and 48
        // high, with the showcase at (0, 24), gives the point (124, 300).
        val at = IntArray(2).also(logo::getLocationInWindow)
        val from = IntArray(2).also(tip::getLocationInWindow)
        tip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
            at[0] - from[0] + logo.width / 2f, at[1] - from[1] + logo.height / 2f, 0))
        // The confirmation is taken as the latest dialog; the cast fails if it is not an
        // AlertDialog.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun choosingTheScannerSwitchesTheLauncherEntryOnceTheTutorialIsDone() {
        // Idling after the confirm runs the queued work that switches the launcher components
        // before they are read.
        pickTheScanner().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Alias names live under the morpheus package but are registered in the app's own package,
        // so each one is looked up with app.packageName plus the alias class.
        fun state(alias: String) = app.packageManager.getComponentEnabledSetting(ComponentName(app.packageName, "com.getkeepsafe.morpheus.$alias"))
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state("SecretDoorVirusScan"))
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state("SecretDoorCalculator"))
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state("NormalLaunchAlias"))
        assertEquals(SecretDoorType.SCANNER, SecretDoorPreferences(app, App.accountStore.accountManifests.manifestV2).secretDoorType)
    }

    @Test
    fun aDisguiseIsChosenAfterTheCalculatorSettingsTurnedItOff() {
        // The calculator settings' switch, turned off, leaves no disguise.
        Screens.open(PvSettingsCalculatorActivity::class.java, PvSettingsCalculatorActivity.createIntent(app, "settings"))
            .findViewById<View>(R.id.featureSwitch).performClick()
        // Turning the calculator switch off stores NONE, unlike the CALCULATOR value that the
        // cancel test finds when nothing has been chosen.
        assertEquals(SecretDoorType.NONE, SecretDoorPreferences(app, App.accountStore.accountManifests.manifestV2).secretDoorType)
        val confirm = pickTheScanner()
        // The confirmation goes from the app's own launcher entry.
        assertEquals(app.getString(R.string.app_name), confirm.findViewById<TextView>(R.id.d)!!.text.toString())
        // Confirming from NONE still lands on SCANNER, as it does from the default in the test
        // above.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SecretDoorType.SCANNER, SecretDoorPreferences(app, App.accountStore.accountManifests.manifestV2).secretDoorType)
    }

    @Test
    fun cancellingTheTutorialKeepsTheDisguise() {
        val screen = Screens.open(PvSettingsAppDisguiseActivity::class.java, PvSettingsAppDisguiseActivity.createIntent(app))
        screen.findViewById<ViewGroup>(R.id.e).getChildAt(SecretDoor.KSCANNER.ordinal).performClick()
        // The button dismisses the tutorial the row click started, before any tap on the logo.
        screen.findViewById<View>(R.id.button).performClick()
        assertNull(Screens.find(screen.window.decorView) { it is Showcase })
        assertNull(ShadowDialog.getLatestDialog())
        // With no tutorial and no dialog left, the stored disguise keeps its starting value.
        assertEquals(SecretDoorType.CALCULATOR, SecretDoorPreferences(app, App.accountStore.accountManifests.manifestV2).secretDoorType)
    }

    @Test
    fun theLegacyScreensBuildTheCalculatorDoorAndTheDisguiseList() = SignedUpInstall(app, true, "ida@example.com").use {
        // A forced unlock is requested again before each legacy screen is opened.
        PrivateActivity.requestForceUnlock()
        val door = Screens.open(SecretDoorSettingsActivity::class.java, SecretDoorSettingsActivity.createIntent(app))
        // The legacy door screen names the current alias by its title string, here the
        // calculator's.
        assertEquals(app.getString(LauncherAlias.CALCULATOR.title), door.findViewById<TextView>(ViewIds.secret_door_type).text.toString())
        PrivateActivity.requestForceUnlock()
        val list = Screens.open(AppDisguiseSettingsActivity::class.java, AppDisguiseSettingsActivity.createIntent(app))
        // The legacy list has exactly one row per LauncherAlias value.
        assertEquals(LauncherAlias.values().size, list.findViewById<RecyclerView>(ViewIds.recycler_view).adapter!!.itemCount)
    }
}
