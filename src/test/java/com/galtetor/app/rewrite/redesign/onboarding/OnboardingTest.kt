/*
 * Drives onboarding through the Screens helpers inside LocalServers, whose use block closes it at
 * the end of each test. The first test onboards a new user and reads back the stored email, PIN
 * and theme. The second signs up an account on another install and sets its PIN through the API,
 * then logs in here with the mailed code. It then backgrounds and relaunches the app, unlocks it
 * through the lock dialog, and compares the file key read from disk with the key manager's. The
 * third needs no servers and checks only the PIN confirmation.
 */
package com.galtetor.app.rewrite.redesign.onboarding

import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import com.galtetor.app.rewrite.redesign.main.PvMainActivity
import com.galtetor.app.App
import com.galtetor.core.security.key.storage.DefaultKeyReader
import okhttp3.OkHttpClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import unnamed.ApiClient
import unnamed.AppTheme
import unnamed.DecoyMode
import unnamed.KeyManager
import unnamed.LocalServers
import unnamed.LockType
import unnamed.R
import unnamed.grantPermissions
import unnamed.waitUntil

/** Onboarding: launcher → welcome → tour (PIN, theme) → signup against the account server stand-in. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun install() = grantPermissions()

    @Test
    fun aNewUserChoosesPinAndThemeSignsUpAndReachesTheVault() = LocalServers(app).use {
        // Takes the last AppTheme entry; onboard taps its title on the theme screen, and the final
        // assertion compares it with the current theme.
        val theme = AppTheme.entries.last()
        Screens.onboard("dee@example.com", "2580", theme)
        assertEquals("dee@example.com", App.accountStore.accountManifests.manifest().blockingGet().settingsRecord.email)
        assertTrue(App.settings.accountPinSync.isPasswordForVault("2580", DecoyMode.REAL))
        // A different PIN must fail, which shows that the check above does not pass for any input.
        assertFalse(App.settings.accountPinSync.isPasswordForVault("1234", DecoyMode.REAL))
        assertEquals(theme, App.settings.appThemeManager.currentTheme())
    }

    @Test
    fun anExistingUserLogsInFromTheWelcomeWithTheMailedCodeAndThenOpensWithTheAccountsPinAndReadsItsFileKey() = LocalServers(app).use { servers ->
        // The account's first install set its PIN.
        val (firstInstall) = servers.signUp(app, "gus@example.com")
        // The PIN goes to the server as comma-separated digits; the unlock below enters the same
        // four digits and the check afterwards uses them joined as 1357.
        ApiClient(firstInstall, OkHttpClient(), app, false).submitPin("1,3,5,7", LockType.PIN.id, 0).blockingGet()
        assertEquals(PvMainActivity::class.java.name, Screens.logIn("gus@example.com", servers)?.component?.className)
        // The account manifest brings the account's PIN to this install.
        waitUntil { App.accountStore.accountManifests.manifestV2.settingsRecord.pinHashes().isNotEmpty() }

        // Backgrounding precedes the relaunch, which the test expects to show the lock dialog it
        // then reads with ShadowDialog.
        App.settings.appLockManager.onBackground()
        Screens.launch()
        val lock = ShadowDialog.getLatestDialog()
        // The keypad is reached by a long press on this icon inside secretDoorContainer; tap then
        // waits up to five seconds for each key label to show.
        lock.findViewById<ViewGroup>(R.id.secretDoorContainer).findViewById<View>(R.id.icon).performLongClick()
        Screens.tap(lock.window.decorView, "1", "3", "5", "7", "OK")
        waitUntil { !lock.isShowing }
        assertTrue(App.settings.accountPinSync.isPasswordForVault("1357", DecoyMode.REAL))
        // The file key the login made, enciphered with the account's key, reads back as the next start reads it.
        val stored = DefaultKeyReader(KeyManager.buildKeyLocations(app.filesDir, app.getExternalFilesDir(null), null), KeyManager.gson,
            App.accountStore.accountManifests.manifestV2, App.appConfig).readKey()
        // The raw bytes on disk must equal the key manager's key bytes.
        assertArrayEquals(App.accountStore.keyManager.getKeyBytes(), stored.key)
    }

    @Test
    fun aConfirmationThatDiffersStartsThePinOver() {
        // PvSignupDetails is passed in empty; the screen fills in pinEntry, which is read back
        // below.
        val pin = Screens.open(PvCreatePinActivity::class.java, PvCreatePinActivity.createIntent(app, PvSignupDetails()))
        Screens.tap(pin.window.decorView, "1", "2", "3", "4", "OK", "1", "2", "3", "5", "OK")
        // A confirmation that does not match starts no screen within one second; the next two
        // entries both use 5678 and do advance.
        assertNull(Screens.next(pin, 1))
        Screens.tap(pin.window.decorView, "5", "6", "7", "8", "OK", "5", "6", "7", "8", "OK")
        // The next screen's intent carries the details under the signup_details key.
        val details = BundleCompat.getParcelable(Screens.next(pin)!!.extras!!, "signup_details", PvSignupDetails::class.java)
        assertEquals("5678", details!!.pinEntry)
    }
}
