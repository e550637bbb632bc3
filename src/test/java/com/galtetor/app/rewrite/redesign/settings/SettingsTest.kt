package com.galtetor.app.rewrite.redesign.settings

import android.view.View
import com.galtetor.app.rewrite.redesign.labs.PvLabsActivity
import com.galtetor.app.rewrite.redesign.labs.PvLabsWelcomeActivity
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.galtetor.app.rewrite.redesign.settings.account.PvSettingsAccountActivity
import com.galtetor.app.rewrite.redesign.settings.calculator.PvSettingsCalculatorActivity
import com.galtetor.app.rewrite.redesign.settings.morpheus.PvSettingsAppDisguiseActivity
import com.galtetor.app.settings.theme.ThemeSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.LocalServers
import unnamed.R
import unnamed.ViewIds
import unnamed.grantPermissions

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
        for ((row, screen) in listOf(
            ViewIds.middle_layout to PvSettingsAccountActivity::class.java,
            ViewIds.row_four_layout to ThemeSettingsActivity::class.java,
            ViewIds.row_three_layout to PvSettingsAppDisguiseActivity::class.java,
            ViewIds.footer_layout to PvSettingsCalculatorActivity::class.java,
            ViewIds.actions_layout to PvLabsWelcomeActivity::class.java,
        )) {
            settings.findViewById<View>(row).performClick()
            assertEquals(screen.name, Screens.next(settings, 5)?.component?.className)
        }
    }

    @Test
    fun labsOpenThroughTheirWelcomeOnlyTheFirstTime() = LocalServers(app).use {
        Screens.onboard("jo@example.com")
        val settings = Screens.open(PvSettingsMainActivity::class.java, PvSettingsMainActivity.createIntent(app))
        settings.findViewById<View>(ViewIds.actions_layout).performClick()
        val welcome = Screens.open(PvLabsWelcomeActivity::class.java, Screens.next(settings)!!)
        welcome.findViewById<View>(R.id.exploreButton).performClick()
        Screens.open(PvLabsActivity::class.java, Screens.next(welcome)!!)
        settings.findViewById<View>(ViewIds.actions_layout).performClick()
        assertEquals(PvLabsActivity::class.java.name, Screens.next(settings)?.component?.className)
    }
}
