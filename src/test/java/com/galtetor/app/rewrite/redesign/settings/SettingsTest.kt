/*
 * Walks a signed-up user through the settings home and the screens its rows open, under
 * Robolectric with permissions granted first. Most tests onboard a fresh account inside
 * LocalServers and open PvSettingsMainActivity through Screens. They click a row, check the class
 * of the next started activity, and open that activity in turn to go deeper. Some tests also drive
 * the local servers: a mailed verification link is fetched to confirm an added email, and the
 * ticket count is checked after a support request. One test uses a legacy install with the legacy
 * home and settings screens instead.
 */
package com.galtetor.app.rewrite.redesign.settings

import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.App
import com.galtetor.app.main.MainActivity
import com.galtetor.app.rewrite.redesign.labs.PvLabsActivity
import com.galtetor.app.rewrite.redesign.labs.PvLabsWelcomeActivity
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.galtetor.app.rewrite.redesign.settings.account.PvAddEmailActivity
import com.galtetor.app.rewrite.redesign.settings.account.PvSettingsAccountActivity
import com.galtetor.app.rewrite.redesign.settings.appearance.PvSettingsAppearanceActivity
import com.galtetor.app.rewrite.redesign.settings.backup.PvSettingsBackupActivity
import com.galtetor.app.rewrite.redesign.settings.calculator.PvSettingsCalculatorActivity
import com.galtetor.app.rewrite.redesign.settings.help.PvHelpActivity
import com.galtetor.app.rewrite.redesign.settings.help.PvSupportActivity
import com.galtetor.app.rewrite.redesign.settings.morpheus.PvSettingsAppDisguiseActivity
import com.galtetor.app.settings.breakinalerts.BreakinAlertsSettingsActivity
import com.galtetor.app.settings.main.MainSettingsActivity
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AppTheme
import unnamed.LocalServers
import unnamed.R
import unnamed.SettingsItem
import unnamed.SignedUpInstall
import unnamed.SupportSentDialog
import unnamed.ViewIds
import unnamed.grantPermissions
import unnamed.waitUntil

/** Settings: the settings home of a signed-up user and the screens its rows open. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun install() = grantPermissions()

    @Test
    fun theSettingsHomeOpensAccountThemeDisguiseCalculatorAndLabs() = LocalServers(app).use {
        Screens.onboard("fay@example.com")
        val settings = Screens.open(PvSettingsMainActivity::class.java, PvSettingsMainActivity.createIntent(app))
        // Each pair maps a row's view id to the screen its click must start. Rows are clicked in
        // turn on the same settings activity, and each click's intent is taken before the next row
        // is clicked.
        for ((row, screen) in listOf(
            ViewIds.middle_layout to PvSettingsAccountActivity::class.java,
            ViewIds.row_four_layout to PvSettingsAppearanceActivity::class.java,
            ViewIds.row_three_layout to PvSettingsAppDisguiseActivity::class.java,
            ViewIds.footer_layout to PvSettingsCalculatorActivity::class.java,
            ViewIds.actions_layout to PvLabsWelcomeActivity::class.java,
        )) {
            settings.findViewById<View>(row).performClick()
            // Class names are compared, so another activity, or no started intent (null), fails
            // the check.
            assertEquals(screen.name, Screens.next(settings, 5)?.component?.className)
        }
        // Backup is off on a fresh install: once its status shows, the backup row's second button names the screen it opens.
        waitUntil { settings.findViewById<TextView>(ViewIds.label_four_text).text.isNotEmpty() }
        // Read only after the status label has text, so the button's visibility and text reflect
        // the loaded backup state.
        val backup = settings.findViewById<TextView>(ViewIds.secondary_button)
        assertTrue(backup.isShown)
        assertEquals(app.getString(R.string.settings_backup_title), backup.text.toString())
        backup.performClick()
        assertEquals(PvSettingsBackupActivity::class.java.name, Screens.next(settings, 5)?.component?.className)
    }

    @Test
    fun aThemePickedInAppearanceIsApplied() = LocalServers(app).use {
        Screens.onboard("gus@example.com")
        val settings = Screens.open(PvSettingsMainActivity::class.java, PvSettingsMainActivity.createIntent(app))
        settings.findViewById<View>(ViewIds.row_four_layout).performClick()
        // The controller is kept rather than the activity, and get() is called again after idling,
        // so the colour is read from the instance the controller holds at that point.
        val appearance = Robolectric.buildActivity(PvSettingsAppearanceActivity::class.java, Screens.next(settings)).setup()
        val themes = appearance.get().findViewById<RecyclerView>(R.id.themeRecycler)
        // Themes are listed in AppTheme order, so GREEN's row is found by its ordinal. Its holder
        // must be laid out, or the !! throws.
        themes.findViewHolderForAdapterPosition(AppTheme.GREEN.ordinal)!!.itemView.findViewById<View>(R.id.themeButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The screen comes back in the chosen theme.
        val primary = TypedValue().also { appearance.get().theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, it, true) }
        assertEquals(AppTheme.GREEN.getPrimaryColor(app), primary.data)
        assertEquals(AppTheme.GREEN, App.settings.appearance.theme)
        // The legacy screens read the same choice.
        assertEquals(unnamed.Theme.GREEN, App.accountStore.themePreferences.getTheme())
    }

    @Test
    fun anAddedEmailIsVerifiedThroughTheMailedLink() = LocalServers(app).use { servers ->
        Screens.onboard("hal@example.com")
        val settings = Screens.open(PvSettingsMainActivity::class.java, PvSettingsMainActivity.createIntent(app))
        settings.findViewById<View>(ViewIds.middle_layout).performClick()
        // Screens.next gives the intent the last click started; the !! fails the test at once if
        // none was started.
        val account = Screens.open(PvSettingsAccountActivity::class.java, Screens.next(settings)!!)
        account.findViewById<View>(R.id.buttonUpgrade).performClick()
        val add = Screens.open(PvAddEmailActivity::class.java, Screens.next(account)!!)
        add.findViewById<TextView>(R.id.editEmail).text = "hal.work@example.com"
        add.findViewById<View>(R.id.buttonSubmit).performClick()

        // The link reaches the local accounts server only after the submit is processed, so the
        // test waits for it before fetching.
        waitUntil { servers.accounts.mailedVerificationLink("hal.work@example.com") != null }
        // Reading the URL sends the request that verifies the address; the response body is
        // ignored.
        URL(servers.accounts.mailedVerificationLink("hal.work@example.com")).readText()
        // Done turns enabled only once the screen has seen the verification, so it is polled
        // before the click.
        waitUntil { add.findViewById<View>(R.id.buttonDone).isEnabled }
        add.findViewById<View>(R.id.buttonDone).performClick()
        assertTrue(add.isFinishing)
        // The account screen lists it with no "unverified" warning under it.
        waitUntil { Screens.find(account.window.decorView) { it is TextView && it.text.toString() == "hal.work@example.com" }
            ?.let { (it.parent as View).findViewById<View>(R.id.textWarning).visibility == View.GONE } == true }
    }

    @Test
    fun aTicketSentFromTheHelpCenterShowsTheSentSheet() = LocalServers(app).use { servers ->
        Screens.onboard("ivy@example.com")
        val settings = Screens.open(PvSettingsMainActivity::class.java, PvSettingsMainActivity.createIntent(app))
        // The details row opens the help centre.
        settings.findViewById<View>(ViewIds.details_layout).performClick()
        val help = Screens.open(PvHelpActivity::class.java, Screens.next(settings)!!)
        shadowOf(help).clickMenuItem(ViewIds.menu_contact_support)
        val request = Screens.next(help)!!
        // The request intent is kept, because help's result handling needs the same intent later.
        val support = Screens.open(PvSupportActivity::class.java, request)
        // The request is sent from the account's email, which the form picks once it has loaded it.
        waitUntil { support.findViewById<Spinner>(R.id.emailSpinner).selectedItem != null }
        // The text is set directly on the field; the send itself is the menu item ViewIds.Lj.
        support.findViewById<TextView>(R.id.feedbackInput).text = "My photos are gone"
        shadowOf(support).clickMenuItem(ViewIds.Lj)
        // Finishing marks the send as done; its result code is then passed on to help by hand.
        waitUntil { support.isFinishing }

        // The two activities were built separately, so support's result code reaches help only
        // through receiveResult, and help then shows the sent sheet.
        shadowOf(help).receiveResult(request, shadowOf(support).resultCode, null)
        assertTrue(ShadowDialog.getLatestDialog() is SupportSentDialog && ShadowDialog.getLatestDialog().isShowing)
        // Exactly one ticket must have reached the local server.
        assertEquals(1, servers.accounts.tickets().size)
    }

    @Test
    fun theLegacySettingsOpenBreakinAlerts() {
        SignedUpInstall(app, legacy = true).use {
            // The install is created as legacy and unlocked before any screen opens, and use
            // closes it when the block ends.
            it.unlock()
            // The legacy home, as the front door opens it for a legacy install.
            val home = Screens.open(MainActivity::class.java, MainActivity.newIntent(app))
            shadowOf(home).clickMenuItem(ViewIds.settings)
            val settings = Screens.open(MainSettingsActivity::class.java, Screens.next(home)!!)
            val label = app.getString(SettingsItem.BREAKIN_ALERTS.title)
            (Screens.find(settings.window.decorView) { it is TextView && it.text.toString() == label }!!.parent as View).performClick()
            val breakins = Screens.open(BreakinAlertsSettingsActivity::class.java, Screens.next(settings)!!)
            // A fresh install has no break-ins, so the placeholder is what shows.
            assertTrue(breakins.findViewById<View>(ViewIds.placeholder).isShown)
        }
    }

    @Test
    fun labsOpenThroughTheirWelcomeOnlyTheFirstTime() = LocalServers(app).use {
        Screens.onboard("jo@example.com")
        val settings = Screens.open(PvSettingsMainActivity::class.java, PvSettingsMainActivity.createIntent(app))
        settings.findViewById<View>(ViewIds.actions_layout).performClick()
        val welcome = Screens.open(PvLabsWelcomeActivity::class.java, Screens.next(settings)!!)
        welcome.findViewById<View>(R.id.exploreButton).performClick()
        // Opening Labs from the welcome's explore button is what lets the same row skip the
        // welcome afterwards.
        Screens.open(PvLabsActivity::class.java, Screens.next(welcome)!!)
        settings.findViewById<View>(ViewIds.actions_layout).performClick()
        // Clicking the same settings row a second time must go straight to Labs.
        assertEquals(PvLabsActivity::class.java.name, Screens.next(settings)?.component?.className)
    }
}
