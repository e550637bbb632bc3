/*
 * Hosts a login screen built from a string passed in the launching intent. The view reports a
 * login response, which goes through the rewrite manager on a background scheduler; success moves
 * on to PIN creation, while failure drops the rewrite flag and offers a route back to the front
 * door. Other view callbacks open PIN entry or the email screen, and each closes this screen. The
 * subscription lives in a composite that is cleared on pause, so a login still running when the
 * screen pauses is cancelled and its result is never handled.
 */
package com.galtetor.app.accountentry.commonlogin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.getkeepsafe.core.android.api.account.LoginResponse
import com.galtetor.app.App
import com.galtetor.app.accountentry.standardlogin.EnterEmailActivity
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.safedk.android.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import unnamed.AlertDialogHelper
import unnamed.AnalyticsEvents
import unnamed.AppFlavor
import unnamed.AppSchedulers
import com.galtetor.app.base.view.BaseActivity
import unnamed.CommonLoginView

class CommonLoginActivity : BaseActivity() {
    private lateinit var commonLoginView: CommonLoginView
    /**
     * Holds the login subscription; clear() in onPause disposes it but leaves the composite usable
     * for a later submit.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing login string becomes an empty string, while a missing invite code stays null
        // and is passed on as null to the PIN screen.
        val commonLoginString = intent.getStringExtra(KEY_COMMON_LOGIN_STRING) ?: ""
        val inviteCode = intent.getStringExtra(KEY_INVITE_CODE)
        val app = App

        // When the view reports a failed response, only an analytics event is sent: no dialog
        // appears and the screen stays open.
        commonLoginView = CommonLoginView(
            context = this,
            tracker = app.tracker,
            accountStore = app.accountStore,
            commonLoginString = commonLoginString,
            appName = AppFlavor.get().appName(),
            appLogo = AppFlavor.get().appLogo(),
            onEnterCreatedPinClicked = {
                val intent = EnterPinActivity.createIntent(
                    context = this,
                    commonLoginString = commonLoginString,
                    inviteCode = inviteCode
                )
                startActivitySafely(this, intent)
                finish()
            },
            onForgotPasswordClicked = {
                val intent = EnterEmailActivity.create(this)
                startActivitySafely(this, intent)
                finish()
            },
            onLoginResponse = { submitLogin(it) },
            onLoginResponseFail = {
                App.tracker.track(
                    event = AnalyticsEvents.LOGIN_RESPONSE_INVALID,
                    props = mapOf(
                        "source" to "common login",
                        "login response is null" to (it == null),
                        "rewrite status" to it?.rewrite_status,
                        "response body" to it.toString()
                    )
                )
            }
        )
        setContentView(commonLoginView)
    }

    override fun onPause() {
        super.onPause()
        commonLoginView.onPause()
        // Clearing here cancels any login in flight, so neither its navigation nor its error
        // dialog runs after a pause.
        disposables.clear()
    }

    /**
     * Shows loading, runs onCommonLogin off the main thread and handles the result on the main
     * thread. Completion opens PIN creation and closes this screen. An error invalidates the
     * rewrite flag before a confirm dialog whose action opens the front door.
     */
    private fun submitLogin(loginResponse: LoginResponse) {
        commonLoginView.showLoading()
        val disposable = App.instance.rewriteManager.onCommonLogin(loginResponse)
            .subscribeOn(AppSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onComplete = {
                    val intent = CreateAccountPinActivity.createIntent(this)
                    startActivitySafely(this, intent)
                    finish()
                },
                onError = {
                    App.instance.rewriteManager.invalidateRewriteFlag("CommonLoginActivity")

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
            )
        // Stored so that onPause can cancel it.
        disposables.add(disposable)
    }

    companion object {
        private const val KEY_COMMON_LOGIN_STRING = "key-common-login-string"
        private const val KEY_INVITE_CODE = "key-invite-code"

        /**
         * inviteCode may be null, and the receiving screen then reads it back as null.
         */
        fun createIntent(context: Context, commonLoginString: String, inviteCode: String?): Intent =
            Intent(context, CommonLoginActivity::class.java).apply {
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
