package com.galtetor.app.accountentry.commonlogin

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.getkeepsafe.core.android.api.account.LoginResponse
import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import com.galtetor.app.accountentry.standardlogin.VerifyCodeActivity
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.safedk.android.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import unnamed.AlertDialogHelper
import unnamed.AnalyticsEvents
import unnamed.AppConfigHolder
import unnamed.AppSchedulers
import com.galtetor.app.base.view.BaseActivity
import unnamed.EnterPinView
import unnamed.LoginService
import unnamed.LoginEvents

/**
 * Shows the PIN entry view for a common login. A valid login response is submitted, and a
 * successful login starts a boot session.
 */
class EnterPinActivity : BaseActivity() {
    private lateinit var lockScreenContainer: EnterPinView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val commonLoginString = intent.getStringExtra(KEY_COMMON_LOGIN_STRING) ?: ""
        val inviteCode = intent.getStringExtra(KEY_INVITE_CODE)
        val app = App

        // The account manifest is read twice. The first read uses blockingGet, which waits on the
        // main thread during onCreate, to take the Cognito token for LoginService. The second is
        // passed to the view unresolved.
        lockScreenContainer = EnterPinView(
            context = this,
            pinState = app.core.pinSettings.pinState(),
            logoResId = R.drawable.logo_grayscale,
            commonLoginString = commonLoginString,
            inviteCode = inviteCode,
            prefs = app.preferences,
            tracker = app.tracker,
            config = app.config,
            loginService = LoginService(
                okHttpClient = app.okHttpClient,
                cognitoToken = app.core.accountManifests.getAccountManifest().blockingGet().cognitoToken,
                initializer = app.initializer,
                false
            ),
            accountStore = app.accountStore,
            appPackageName = "com.getkeepsafe.morpheus",
            isLaneTwo = false,
            showCreateCommonLoginPin = { onVerifyCodeRequested() },
            onLoginComplete = { submitPin(it) },
            accountManifest = app.core.accountManifests.getAccountManifest(),
            okHttpClient = app.okHttpClient,
            endpointAppType = AppConfigHolder.get().endpointAppType()
        )
        setContentView(lockScreenContainer.root)
    }

    override fun onPause() {
        super.onPause()
        lockScreenContainer.onPause()
    }

    /**
     * The subscription is never stored, so pausing or finishing the screen does not cancel a login
     * in flight. CheckResult is suppressed for that reason.
     */
    @SuppressLint("CheckResult")
    private fun submitPin(loginResponse: LoginResponse?) {
        // A null response, or one whose rewrite status is not valid, is tracked and then thrown.
        // Nothing here catches it, so it reaches whatever invoked onLoginComplete. Past this
        // check, loginResponse is non-null.
        if (loginResponse == null || !loginResponse.isValidRewriteStatus()) {
            App.tracker.track(
                event = AnalyticsEvents.LOGIN_RESPONSE_INVALID,
                params = mapOf(
                    "source" to "enter pin",
                    "login response is null" to (loginResponse == null),
                    "rewrite status" to loginResponse?.rewrite_status,
                    "response body" to loginResponse.toString()
                )
            )
            throw IllegalStateException("Login response is null or rewrite status is not set!")
        }

        // The lock screen is reset and progress shown before the login is subscribed.
        App.core.lockScreen.reset()
        lockScreenContainer.showProgress()
        // On success, the boot flag is read and reported with the login event, with a missing
        // retention or rewrite status reported as "none". A boot session tagged "EnterPin" is then
        // started.
        App.initializer.session.login(loginResponse)
            .subscribeOn(AppSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onComplete = {
                    val app = App
                    val initializer = app.initializer
                    val session = initializer.session

                    val flagValue = session.checkBootFlag("EnterPin")

                    app.tracker.track(
                        AnalyticsEvents.LOGIN_COMPLETED,
                        mapOf(
                            "source" to "common login pin entry",
                            "retention" to (loginResponse.retention_experiment ?: "none"),
                            "rewrite status" to (loginResponse.rewrite_status ?: "none"),
                            "tracking id" to loginResponse.tracking_id,
                            "boot flag set" to session.isBootFlagSet(),
                            "boot flag value" to flagValue
                        )
                    )

                    app.core.analytics.track(LoginEvents.COMMON_LOGIN_VIEW_ENTER_PIN)
                    initializer.session.startSession(
                        this,
                        "EnterPin",
                        true
                    )
                },
                onError = {
                    App.initializer.session.recordFailure("EnterPinActivity")
                    onLoginFailed()
                }
            )
    }

    /**
     * Confirming the dialog returns to the front door and closes this screen.
     */
    private fun onLoginFailed() {
        AlertDialogHelper.showConfirmDialog(
            this,
            { di, _ ->
                val intent = FrontDoorActivity.createIntent(this)
                startActivitySafely(this, intent)
                finish()
                di.dismiss()
            }
        )
    }

    private fun onVerifyCodeRequested() {
        val intent = Intent(this, VerifyCodeActivity::class.java)
        startActivitySafely(this, intent)
        // Finishing means Back does not return to PIN entry.
        finish()
    }

    companion object {
        /**
         * These keys must match the ones CommonLoginActivity uses.
         */
        private const val KEY_COMMON_LOGIN_STRING = "key-common-login-string"
        private const val KEY_INVITE_CODE = "key-invite-code"

        fun createIntent(context: Context, commonLoginString: String, inviteCode: String?): Intent =
            Intent(context, EnterPinActivity::class.java).apply {
                putExtra(KEY_COMMON_LOGIN_STRING, commonLoginString)
                putExtra(KEY_INVITE_CODE, inviteCode)
            }
    }
}

// Logs the call and starts the activity only when an intent is given.
private fun startActivitySafely(context: Context, intent: Intent?) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
    if (intent == null) return
    context.startActivity(intent)
}
