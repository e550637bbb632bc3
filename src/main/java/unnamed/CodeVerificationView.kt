/*
 * Fills the shared entry form with the code prompt, then turns a submitted code into one login
 * request. submit waits for the account manifest, logs in with its application id and lets the
 * host consume the response. It then routes on the main thread to either the SMS step or the
 * password step. Every failure ends in onLoginError, including an exception thrown by
 * onLoginSuccess, which RxJava turns into an error signal. Subscriptions are added to the form's
 * disposables.
 */
package unnamed

import android.app.Activity
import android.text.InputType
import androidx.appcompat.app.AlertDialog
import com.getkeepsafe.core.android.api.ApiException
import com.getkeepsafe.core.android.api.account.LoginResponse
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import okhttp3.OkHttpClient
import retrofit2.Response

/**
 * The legacy access code screen (VerifyCodeActivity): the code mailed to the account logs this
 * install in. The host handles the login response on the worker thread (onLoginSuccess, which may
 * throw to fail the login), then moves on. An unknown install (403) offers support or logging out.
 */
class CodeVerificationView(
    private val activity: Activity,
    config: AnalyticsDispatcher,
    private val verifyPhone: Boolean,
    accessCode: String?,
    private val client: OkHttpClient,
    private val referrer: String,
    private val accountApi: Single<AccountManager2>,
    private val loginProvider: Int,
    private val authManager: CommonLoginSync,
    private val onBackClicked: () -> Unit,
    private val onLoginSuccess: (Response<LoginResponse>) -> Unit,
    private val onSmsCodeVerified: () -> Unit,
    private val onNavigateToPassword: () -> Unit,
    private val analytics: AnalyticsDispatcher,
    private val onLogoutClicked: () -> Unit,
    private val onContactSupportClicked: () -> Unit
) : AccountEntryForm(activity) {

    init {
        logo.setImageResource(AppFlavor.brand.appLogo())
        title.setText(R.string.account_entry_enter_code)
        showMessage(activity.getString(R.string.account_entry_code_message))
        setInputKind(R.string.account_entry_code_hint, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
        accessCode?.let { input.setText(it) }
        primaryButton.setText(R.string.continue_msg)
        // The typed code is trimmed before submit, and submit drops an empty result. A blank field
        // therefore does nothing and never shows the busy state.
        primaryButton.setOnClickListener { submit(input.text.toString().trim()) }
        addButton(R.string.cancel) { onBackClicked() }
        analytics.trackEventSimple(LoginEvents.VIEW_ACCESS_CODE)
        // A code passed in (a login link) is sent at once.
        if (!accessCode.isNullOrBlank()) submit(accessCode.trim())
    }

    private fun submit(code: String) {
        if (code.isEmpty()) return
        setBusy(true)
        analytics.trackEventSimple(LoginEvents.VERIFY_ACCESS_CODE)
        // accountApi must emit before the login starts, because its unsyncedRecord.applicationId
        // goes into the request. An error from accountApi skips the login and goes straight to
        // onLoginError.
        accountApi.flatMap { manifest ->
            AccountAuthService(client, DebugFlags.isDebug(), manifest, referrer, activity, authManager)
                .login(code, loginProvider, manifest.unsyncedRecord.applicationId, null)
        }
            .doOnSuccess(onLoginSuccess)
            .subscribeOn(SchedulerProvider.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                setBusy(false)
                // verifyPhone picks the next step after each successful login: true calls
                // onSmsCodeVerified, false calls onNavigateToPassword.
                if (verifyPhone) onSmsCodeVerified() else onNavigateToPassword()
            }, ::onLoginError)
            .addTo(disposables)
    }

    private fun onLoginError(error: Throwable) {
        ErrorLogger.error(error, "Error logging in with access code")
        setBusy(false)
        // Errors that are not API errors are tracked with status -2. An ApiException with status
        // 500 is tracked as 500 and then shows the generic message.
        analytics.trackLogin(false, (error as? ApiException)?.statusCode ?: -2, error.javaClass.name, error.message)
        // Only a 403 opens the dialog. The form stays as it is, with busy already cleared above.
        if (error is ApiException && error.statusCode == 403) {
            AlertDialog.Builder(activity)
                .setMessage(R.string.login_contact_support_message)
                .setPositiveButton(R.string.contact_support) { _, _ -> onContactSupportClicked() }
                .setNegativeButton(R.string.account_entry_log_out) { _, _ -> onLogoutClicked() }
                .show()
        } else {
            showMessage(activity.getString(R.string.login_error_message))
        }
    }
}
