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
import unnamed.AppInfo
import com.galtetor.app.base.view.BaseActivity
import unnamed.CodeVerificationView
import unnamed.SyncRequest

class VerifyCodeActivity : BaseActivity() {

    private var contentView: CodeVerificationView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = App
        val config = app.config()

        val view = CodeVerificationView(
            activity = this,
            config = config,
            verifyPhone = false,
            accessCode = intent.getStringExtra(KEY_ACCESS_CODE),
            client = app.httpClient(),
            referrer = "com.getkeepsafe.morpheus",
            accountApi = app.storage().manifests().primary(),
            loginProvider = AppInfo.get().endpointAppType(),
            authManager = app.authManager(),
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

        if (response == null || !response.isValidRewriteStatus) {
            app.analytics().trackProperties(AnalyticsEvents.LOGIN_INVALID_RESPONSE, mapOf("source" to "login",
                    "login response is null" to (response == null),
                    "rewrite status" to response?.rewrite_status,
                    "response body" to response.toString()))

            throw LoginResponseException(response)
        }

        app.account()
                .loginFlow()
                .saveLogin(response)
                .blockingAwait()

        app.analytics().trackProperties(
                AnalyticsEvents.loginSuccess,
                mapOf(
                "source" to "code verification",
                "retention" to (response.retention_experiment ?: "none"),
                "rewrite status" to (response.rewrite_status ?: "none"),
                "tracking id" to response.tracking_id,
                "boot flag set" to app.account().loginFlow().isBootFlagSet(),
                "boot flag value" to app.account().loginFlow().isBootFlagEnabled("CodeVerification")))

        app.storage()
                .sync()
                .request(SyncRequest.create())
    }

    private fun continueLogin() {
        val app = App
        app
                .account()
                .loginFlow()
                .finishLogin()
                .blockingAwait()

        val hasKeys = !TextUtils.isEmpty(app.lockSettings().passwordHash()) ||
                !(app.storage().manifests().primary().blockingGet() as AccountManifest).primaryVault().items().isEmpty() ||
                app.accountSettings().accountId().isNotEmpty()

        if (!hasKeys) {
            val yearOfHtersMode = app.account().loginFlow().isBootFlagEnabled("onLogin password set")
            val intent = if (yearOfHtersMode)
                PvPasswordSetActivity.createIntent(this, skipAccountSection = true, isAfterLogin = true)
            else
                PasswordSetActivity.createIntent(this, referer = "login", isOnboarding = true, isSafeByExperiment = true)
            startActivity(intent)
            finish()
        } else {
            app.analytics().track(AnalyticsEvents.LOGIN_CONTINUE)
            app.account().loginFlow().openApp(this, "VerifyCode", true)
        }
    }

    private fun showLogoutDialog() {
        val app = App
        app.authManager().signOut(app.account())
        app.account().loginFlow().reset("VerifyCodeActivity")

        (app.storage().manifests().primary().blockingGet() as AccountManifest).clear()

        app.analytics().track(AnalyticsEvents.LOGOUT)

        AlertDialogHelper.showLoggedOutDialog(this) { dialog, _ ->
            startActivity(FrontDoorActivity.createIntent(this))
            finish()
            dialog.dismiss()
        }
    }

    companion object {
        private const val KEY_ACCESS_CODE = "key-access-code"

        fun createIntent(context: Context, accessCode: String?): Intent {
            return Intent(context, VerifyCodeActivity::class.java)
                    .putExtra(KEY_ACCESS_CODE, accessCode)
        }
    }
}
