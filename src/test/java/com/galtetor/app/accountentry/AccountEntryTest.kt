package com.galtetor.app.accountentry

import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.galtetor.app.App
import com.galtetor.app.accountentry.commonlogin.CommonLoginActivity
import com.galtetor.app.accountentry.commonlogin.CreateAccountPinActivity
import com.galtetor.app.accountentry.invite.CodeHandlingActivity
import com.galtetor.app.accountentry.verifyinterstitial.VerifyEmailInterstitialActivity
import com.galtetor.app.frontdoor.FrontDoorRouter
import com.galtetor.app.rewrite.redesign.onboarding.PvAccessCodeActivity
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.LocalServers
import unnamed.R
import unnamed.SignedUpInstall
import unnamed.VerifyEmailDestination
import unnamed.grantPermissions
import unnamed.waitUntil

/** Ways into an account besides onboarding: a sister app's common login, and the verify-email screen the front door opens. */
@RunWith(RobolectricTestRunner::class)
class AccountEntryTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun install() = grantPermissions()

    @Test
    fun aSisterAppsCommonLoginLogsInWithTheMailedCodeAndGoesOnToANewPin() = LocalServers(app).use { servers ->
        servers.signUp(app, "cole@example.com")
        // No screen of this app opens it: a sister app hands over its common login file (its JSON in Base64).
        val file = Base64.encodeToString("""{"email":"cole@example.com"}""".toByteArray(), Base64.NO_WRAP)
        val screen = Screens.open(CommonLoginActivity::class.java, CommonLoginActivity.createIntent(app, file, null))
        val proceed = app.getString(R.string.continue_msg)
        Screens.tap(screen.window.decorView, proceed)
        waitUntil { servers.accounts.mailedCode("cole@example.com") != null }
        var input: EditText? = null
        waitUntil { input = Screens.find(screen.window.decorView) { it is EditText && it.isShown } as EditText?; input != null }
        input!!.setText(servers.accounts.mailedCode("cole@example.com"))
        Screens.tap(screen.window.decorView, proceed)
        // Among the screens the login starts is the step that sets this install's PIN.
        val pinStep = CreateAccountPinActivity::class.java.name
        waitUntil { generateSequence { shadowOf(screen).nextStartedActivity }.any { it.component?.className == pinStep } }
    }

    @Test
    fun aLoginLinkOpensTheAccessCodeScreenEvenWhenItsScreenWasBrieflyCoveredWhileLoading() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("galtetor://login/ABC123"))
        // The user switches away before the app's start has loaded, and comes back.
        val screen = Robolectric.buildActivity(CodeHandlingActivity::class.java, link).create().start().resume().pause().resume().get()
        waitUntil { shadowOf(screen).peekNextStartedActivity()?.component?.className == PvAccessCodeActivity::class.java.name }
        assertEquals("ABC123", shadowOf(screen).nextStartedActivity.getStringExtra("preset_code"))
    }

    @Test
    fun theVerifyEmailScreenOpensUnderTheLockAndMailsTheVerificationLink() {
        SignedUpInstall(app, legacy = true, email = "vera@example.com").use { install ->
            install.setPin("2580")
            // The front door's redirect when the remote config asks for a confirmed email (past ten files in the vault).
            val door = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            FrontDoorRouter(door, App.accountStore.manifests(), App.requestConfig).performRedirect(VerifyEmailDestination)
            val screen = Screens.open(VerifyEmailInterstitialActivity::class.java, shadowOf(door).nextStartedActivity)
            // The lock over it wears the calculator disguise: its logo turns it over to the PIN entry.
            waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.icon) != null } == true }
            val lock = ShadowDialog.getLatestDialog()
            lock.findViewById<View>(R.id.icon).performLongClick()
            Screens.tap(lock.window.decorView, "2", "5", "8", "0")
            waitUntil { !lock.isShowing }
            val confirm = screen.findViewById<View>(R.id.verify_interstitial_confirm)
            waitUntil { confirm.isEnabled }
            confirm.performClick()
            waitUntil { install.servers.accounts.mailedVerificationLink("vera@example.com") != null }
            waitUntil { screen.isFinishing }
        }
    }
}
