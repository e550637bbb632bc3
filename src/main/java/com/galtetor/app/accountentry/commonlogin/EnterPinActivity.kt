/*
 * Lets a user finish a common login by entering a PIN. The view performs the network login through
 * a LoginService and hands back a login response. submitPin checks that response, then runs
 * onLogin through the rewrite manager off the main thread. On success it records analytics and
 * asks the rewrite manager for the next screen; on any failure it shows a dialog that leads to the
 * front door. Only the latest login subscription is kept, and it is disposed in onDestroy rather
 * than on pause.
 */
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
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import unnamed.AlertDialogHelper
import unnamed.AnalyticsEvents
import unnamed.AppFlavor
import unnamed.AppSchedulers
import com.galtetor.app.base.view.BaseActivity
import unnamed.EnterPinView
import unnamed.LoginService
import unnamed.LoginEvents

class EnterPinActivity : BaseActivity() {
    private lateinit var lockScreenContainer: EnterPinView
    /**
     * Only the most recent submit's subscription is held here; onDestroy disposes that one.
     */
    private var loginDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val commonLoginString = intent.getStringExtra(KEY_COMMON_LOGIN_STRING) ?: ""
        val inviteCode = intent.getStringExtra(KEY_INVITE_CODE)
        val app = App

        // LoginService reads the account manifest when the code is sent.
        lockScreenContainer = EnterPinView(
            context = this,
            logoResId = R.drawable.logo_grayscale,
            tracker = app.tracker,
            loginService = LoginService(
                okHttpClient = app.httpClient,
                accountManifest = app.core.accountManifests.manifestV2Single(),
                initializer = app.initializer,
                false
            ),
            appPackageName = "com.getkeepsafe.morpheus",
            showCreateCommonLoginPin = { onVerifyCodeRequested() },
            onLoginComplete = { submitPin(it) },
            endpointAppType = AppFlavor.get().endpointAppType()
        )
        // The content is the view's root rather than the view itself.
        setContentView(lockScreenContainer.root)
    }

    override fun onPause() {
        super.onPause()
        lockScreenContainer.onPause()
    }

    override fun onDestroy() {
        // Disposing before super means a login that completes during teardown no longer navigates
        // or shows a dialog.
        loginDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * The subscription is stored and disposed when the screen is destroyed; pausing does not cancel
     * a login in flight. CheckResult is suppressed.
     */
    @SuppressLint("CheckResult")
    private fun submitPin(loginResponse: LoginResponse?) {
        // A null response, or one whose rewrite status is not valid, is tracked and then shown
        // as a failed login. Past this check, loginResponse is non-null.
        if (loginResponse == null || !loginResponse.isValidRewriteStatus()) {
            // toString on a null response yields the text null, so the event records a body even
            // when nothing came back.
            App.tracker.track(
                event = AnalyticsEvents.LOGIN_RESPONSE_INVALID,
                props = mapOf(
                    "source" to "enter pin",
                    "login response is null" to (loginResponse == null),
                    "rewrite status" to loginResponse?.rewrite_status,
                    "response body" to loginResponse.toString()
                )
            )
            // The front-door dialog is shown for a rejected response just as for a failed network
            // login.
            onLoginFailed()
            return
        }

        // The lock screen's lockout is reset and progress shown before the login is subscribed.
        App.eventLogger.lockTime = 0
        lockScreenContainer.showProgress()
        // On completion, shouldUseRewrite is read before tracking, so the event carries that flag
        // value alongside whether the flag is set. A missing retention value or rewrite status is
        // logged as none, and openNextScreen is then called with unlock true. On error the rewrite
        // flag is invalidated first, and then the same failure dialog as for a rejected response
        // appears.
        loginDisposable = App.instance.rewriteManager.onLogin(loginResponse)
            .subscribeOn(AppSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onComplete = {
                    val app = App
                    val session = app.instance.rewriteManager

                    val flagValue = session.shouldUseRewrite("EnterPin")

                    app.tracker.track(
                        AnalyticsEvents.LOGIN_COMPLETED,
                        mapOf(
                            "source" to "common login pin entry",
                            "retention" to (loginResponse.retention_experiment ?: "none"),
                            "rewrite status" to (loginResponse.rewrite_status ?: "none"),
                            "tracking id" to loginResponse.tracking_id,
                            "boot flag set" to session.hasRewriteFlag(),
                            "boot flag value" to flagValue
                        )
                    )

                    app.analytics.track(LoginEvents.COMMON_LOGIN_VIEW_ENTER_PIN)
                    session.openNextScreen(
                        this,
                        "EnterPin",
                        true
                    )
                },
                onError = {
                    App.instance.rewriteManager.invalidateRewriteFlag("EnterPinActivity")
                    onLoginFailed()
                }
            )
    }

    /**
     * The dialog's confirm action opens the front door, closes this screen and then dismisses the
     * dialog.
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

    /**
     * Opens code verification and finishes this screen, so going back does not return to PIN
     * entry.
     */
    private fun onVerifyCodeRequested() {
        val intent = Intent(this, VerifyCodeActivity::class.java)
        startActivitySafely(this, intent)
        finish()
    }

    companion object {
        private const val KEY_COMMON_LOGIN_STRING = "key-common-login-string"
        private const val KEY_INVITE_CODE = "key-invite-code"

        /**
         * inviteCode may be null, and onCreate then reads it back as null.
         */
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
    // A null intent is skipped after the log line, so the caller sees no error.
    if (intent == null) return
    context.startActivity(intent)
}
