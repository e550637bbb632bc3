/*
 * Collects the user's email for login. onCreate resolves a starting email off the main thread,
 * then builds an EmailPresenter from it and sets that presenter as the content view. The email
 * comes from the launch extra if it is not blank, else the stored identity, else the first device
 * account whose name matches an email pattern, else an empty string. Any error in that lookup
 * falls back to a null email. The presenter gets three callbacks: open code verification, continue
 * to terms consent or signup, and show a dialog for an unrecognized account.
 */
package com.galtetor.app.accountentry.standardlogin

import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import androidx.appcompat.app.AlertDialog
import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import com.galtetor.app.accountentry.signup.SignupActivity
import com.galtetor.app.frontdoor.ConsentToTermsActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import unnamed.AnalyticsEvents
import unnamed.AppFlavor
import unnamed.AppLog
import unnamed.AppSchedulers
import com.galtetor.app.base.view.BaseActivity
import unnamed.DialogUtils
import unnamed.AlertDialogHelper
import unnamed.EmailPresenter

class EnterEmailActivity : BaseActivity() {
    /**
     * Stays null until the async email lookup finishes, which is why onPause uses a safe call.
     */
    private var presenter: EmailPresenter? = null

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val emailString = intent.getStringExtra("key-email")
        // True only when the caller passed a non-blank email, as createWithEmail does, so the
        // presenter can submit without user input.
        val autoSubmit = !emailString.isNullOrBlank()

        // The subscription result is not kept, which is what the CheckResult suppression covers.
        getAccountEmail(emailString)
                .subscribeOn(AppSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onSuccess = { email -> this.presenter = createPresenter(email, autoSubmit).also(::setContentView) },
                        onError = {
                            presenter = createPresenter(null, autoSubmit).also(::setContentView)
                        }
                )
    }

    override fun onPause() {
        super.onPause()
        presenter?.pause()
    }

    private fun getAccountEmail(preFillEmail: String?): Single<String> {
        return Single.fromCallable {
            // This uses the same blank test as autoSubmit, so autoSubmit is true exactly when this
            // branch returns.
            if (preFillEmail != null && !preFillEmail.isBlank()) {
                return@fromCallable preFillEmail
            }
            // Falls back to an empty string when nothing is found, so success always yields a
            // non-null email; the presenter gets null only on error.
            App.accountStore.identityStore.email ?: findAccountEmail(this) ?: ""
        }
    }

    private fun findAccountEmail(context: Context): String? {
        try {
            val manager = AccountManager.get(context)
            // The first account whose name matches the email pattern wins, in the order
            // AccountManager returns them.
            for (account in manager.accounts) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    return account.name
                }
            }
        } catch (e: SecurityException) {
            // Reading accounts can throw SecurityException without the permission; it is logged
            // and treated as no email found.
            AppLog.log(e, "GET_ACCOUNTS permission not granted")
        }

        return null
    }

    private fun createPresenter(email: String?, autoSubmit: Boolean): EmailPresenter {
        val appComponent = App.component
        return EmailPresenter(
            this, appComponent.accountManifests.manifestV2Single(),
            "com.getkeepsafe.morpheus", App.httpClient(),
            AppFlavor.current.endpointAppType(),
            applicationContext, false, email,
            autoSubmit,
            appComponent.identityStore,
            {
                startActivity(Intent(this, VerifyCodeActivity::class.java))
            },
            {
                // Users who have not accepted the terms go to consent first, otherwise straight to
                // signup; both paths close this screen.
                if (!ConsentToTermsActivity.hasConsented(this)) {
                    startActivity(Intent(this, ConsentToTermsActivity::class.java))
                    finish()
                } else {
                    startActivity(Intent(this, SignupActivity::class.java))
                    finish()
                }
            },
            { unknownUserEmail ->
                val dialog = AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(getString(R.string.unrecognized_account_title))
                    .setMessage(getString(R.string.unrecognized_account_message, unknownUserEmail))
                    .setNegativeButton(R.string.close, null)
                    .create()
                // Third callback: the dialog is built with the unrecognized email in its message,
                // configured, shown and tracked in analytics.
                DialogUtils.configure(dialog)
                AlertDialogHelper.show(dialog, this)
                App.analytics().track(AnalyticsEvents.UNRECOGNIZED_ACCOUNT_DIALOG)
            },
            App.analytics()
        )
    }

    companion object {
        fun create(context: Context) = Intent(context, EnterEmailActivity::class.java)

        /**
         * The email extra makes onCreate pre-fill that address and set autoSubmit to true.
         */
        fun createWithEmail(activity: Activity, email: String): Intent {
            return Intent(activity, EnterEmailActivity::class.java).putExtra("key-email", email)
        }
    }
}
