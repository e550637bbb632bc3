/*
 * Shows a CodeVerificationView for an access code taken from the launching intent and reacts to
 * the view's callbacks. A successful login goes to onLoginResponse, which rejects bad responses,
 * waits for the rewrite manager and then syncs the account manifest. The step to the password
 * screen goes to continueLogin, which picks either password setup or the next screen. Logout
 * resets local login state and then shows a dialog that leads to the front door.
 */
package com.galtetor.app.accountentry.standardlogin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.getkeepsafe.core.android.api.LoginResponseException
import com.getkeepsafe.core.android.api.account.LoginResponse
import com.galtetor.app.App
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.galtetor.app.lockscreen.setpassword.PasswordSetActivity
import com.galtetor.app.rewrite.redesign.signup.PvPasswordSetActivity
import unnamed.AccountManifest
import unnamed.AlertDialogHelper
import unnamed.AnalyticsEvents
import unnamed.AppBrand
import com.galtetor.app.base.view.BaseActivity
import unnamed.CodeVerificationView
import unnamed.LoginStage

class VerifyCodeActivity : BaseActivity() {

    private var contentView: CodeVerificationView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = App
        val config = app.config()

        // The back and SMS-verified callbacks do nothing, and contact support only calls goBack;
        // the access code comes from createIntent's extra and may be null.
        val view = CodeVerificationView(
            activity = this,
            config = config,
            verifyPhone = false,
            accessCode = intent.getStringExtra(KEY_ACCESS_CODE),
            client = app.httpClient(),
            referrer = "com.getkeepsafe.morpheus",
            accountApi = app.storage.accountManifests.manifestV2Single(),
            loginProvider = AppBrand.brand.endpointAppType(),
            authManager = app.apiClient,
            onBackClicked = { },
            onLoginSuccess = { response -> onLoginResponse(response.body()) },
            onSmsCodeVerified = { },
            onNavigateToPassword = { continueLogin() },
            analytics = app.analytics(),
            onLogoutClicked = { showLogoutDialog() },
            onContactSupportClicked = { goBack() }
        )

        contentView = view
        setContentView(view)
    }

    override fun onPause() {
        super.onPause()
        contentView?.onPause()
    }

    private fun goBack() {
        onBackPressed()
    }

    private fun onLoginResponse(response: LoginResponse?) {
        val app = App

        // A null response, or one that fails isValidRewriteStatus, is logged with its rewrite
        // status and text and then thrown as LoginResponseException, so nothing below runs and the
        // manifest is not synced.
        if (response == null || !response.isValidRewriteStatus()) {
            app.analytics().trackWithProperties(AnalyticsEvents.LOGIN_INVALID_RESPONSE, mapOf("source" to "login",
                    "login response is null" to (response == null),
                    "rewrite status" to response?.rewrite_status,
                    "response body" to response.toString()))

            throw LoginResponseException(response)
        }

        // blockingAwait holds this thread until onLogin completes, so the rewrite flag values
        // logged in the success event are read after the login has been applied.
        app.instance.rewriteManager
                .onLogin(response)
                .blockingAwait()

        app.analytics().trackWithProperties(
                AnalyticsEvents.loginSuccess,
                mapOf(
                "source" to "code verification",
                "retention" to (response.retention_experiment ?: "none"),
                "rewrite status" to (response.rewrite_status ?: "none"),
                "tracking id" to response.tracking_id,
                "boot flag set" to app.instance.rewriteManager.hasRewriteFlag(),
                "boot flag value" to app.instance.rewriteManager.shouldUseRewrite("CodeVerification")))

        app.storage.accountManifests.manifestV2
                .sync()
    }

    private fun continueLogin() {
        val app = App
        // Waits for onLoginComplete before the checks below, which decide between password setup
        // and the next screen.
        app.instance.rewriteManager
                .onLoginComplete()
                .blockingAwait()

        // The same three checks as the redesign's access code login: a password, the account's
        // email, an account id.
        val hasKeys = !TextUtils.isEmpty(app.dataStore.getPassword()) ||
                !(app.storage.accountManifests.manifestV2Single().blockingGet() as AccountManifest).settingsRecord.email.isEmpty() ||
                app.accountStore.getUserId().isNotEmpty()

        // Any one of the three values being non-empty is enough; with no saved password and an
        // empty email but a user id of "u1", login still continues. Only when all three are empty
        // does the user set a password, on the rewrite or the older screen as the rewrite manager
        // decides, and this activity is finished.
        if (!hasKeys) {
            val useRewrite = app.instance.rewriteManager.shouldUseRewrite("onLogin password set")
            val intent = if (useRewrite)
                PvPasswordSetActivity.newIntentWithFlags(this, skipFrontDoor = true, fromLoginFlow = true)
            else
                PasswordSetActivity.newIntent(this, source = "login", skipFrontDoor = true, fromLoginFlow = true)
            startActivity(intent)
            finish()
        } else {
            app.analytics().track(AnalyticsEvents.LOGIN_CONTINUE)
            app.instance.rewriteManager.openNextScreen(this, "VerifyCode", true)
        }
    }

    private fun showLogoutDialog() {
        val app = App
        // The API client call, the rewrite flag invalidation and the reset of the unsynced login
        // stage to INITIAL all run before the dialog appears; the dialog callback only opens the
        // front door and finishes this activity.
        app.apiClient.deleteCommonLoginData(this)
        app.instance.rewriteManager.invalidateRewriteFlag("VerifyCodeActivity")

        (app.storage.accountManifests.manifestV2Single().blockingGet() as AccountManifest).unsyncedRecord.localState = LoginStage.INITIAL

        app.analytics().track(AnalyticsEvents.LOGOUT)

        AlertDialogHelper.showLoggedOutDialog(this) { dialog, _ ->
            startActivity(FrontDoorActivity.createIntent(this))
            finish()
            dialog.dismiss()
        }
    }

    companion object {
        private const val KEY_ACCESS_CODE = "key-access-code"

        /**
         * The access code is stored under KEY_ACCESS_CODE and read back in onCreate; null is
         * allowed.
         */
        fun createIntent(context: Context, accessCode: String?): Intent {
            return Intent(context, VerifyCodeActivity::class.java)
                    .putExtra(KEY_ACCESS_CODE, accessCode)
        }
    }
}
