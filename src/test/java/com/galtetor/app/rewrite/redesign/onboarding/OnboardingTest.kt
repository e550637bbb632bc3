package com.galtetor.app.rewrite.redesign.onboarding

import androidx.core.os.BundleCompat
import com.galtetor.app.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AppTheme
import unnamed.DecoyMode
import unnamed.LocalServers

/** Onboarding: launcher → welcome → tour (PIN, theme) → signup against the account server stand-in. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun install() = Screens.grantPermissions()

    @Test
    fun aNewUserChoosesPinAndThemeSignsUpAndReachesTheVault() = LocalServers(app).use {
        val theme = AppTheme.entries.last()
        Screens.onboard("dee@example.com", "2580", theme)
        assertEquals("dee@example.com", App.accountStore.accountManifests.manifest().blockingGet().settingsRecord.email)
        assertTrue(App.settings.accountPinSync.isPasswordForVault("2580", DecoyMode.REAL))
        assertFalse(App.settings.accountPinSync.isPasswordForVault("1234", DecoyMode.REAL))
        assertEquals(theme, App.settings.appThemeManager.currentTheme())
    }

    @Test
    fun aConfirmationThatDiffersStartsThePinOver() {
        val pin = Screens.open(PvCreatePinActivity::class.java, PvCreatePinActivity.createIntent(app, PvSignupDetails()))
        Screens.tap(pin.window.decorView, "1", "2", "3", "4", "OK", "1", "2", "3", "5", "OK")
        assertNull(Screens.next(pin, 1))
        Screens.tap(pin.window.decorView, "5", "6", "7", "8", "OK", "5", "6", "7", "8", "OK")
        val details = BundleCompat.getParcelable(Screens.next(pin)!!.extras!!, "signup_details", PvSignupDetails::class.java)
        assertEquals("5678", details!!.pinEntry)
    }
}
