/*
 * Sets up the entry form with the email field and buttons, then sends a valid email to
 * registerDevice off the main thread and routes the result to one of the callbacks. submit is the
 * one path to the network, reached from the primary button or from init when autoSubmit is set
 * with a non-blank email. Subscriptions go into the form's disposables, so they end with the form.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.util.Patterns
import com.getkeepsafe.core.android.api.ApiException
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import okhttp3.OkHttpClient

/**
 * The legacy email screen (EnterEmailActivity): the account's email registers this install, and
 * the server mails it an access code (onCodeSent); an email no account uses goes to
 * onUnknownUser; a new user goes to signup. The email entered is kept in [identityStore].
 */
class EmailPresenter(
    activity: Activity,
    private val accountManifest: Single<AccountManager2>,
    private val referrer: String,
    private val httpClient: OkHttpClient,
    private val endpointAppType: Int,
    private val applicationContext: Context,
    private val isDebug: Boolean,
    email: String?,
    autoSubmit: Boolean,
    private val identityStore: IdentityStore,
    private val onCodeSent: () -> Unit,
    private val onSignup: () -> Unit,
    private val onUnknownUser: (String) -> Unit,
    private val analytics: AnalyticsDispatcher
) : AccountEntryForm(activity) {

    init {
        logo.setImageResource(AppFlavor.brand.appLogo())
        title.setText(R.string.app_name)
        setInputKind(R.string.account_entry_email_hint, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        email?.let { input.setText(it) }
        primaryButton.setText(R.string.continue_msg)
        primaryButton.setOnClickListener { submit(input.text.toString().trim()) }
        addButton(R.string.account_entry_sign_up) { onSignup() }
        analytics.trackEventSimple(LoginEvents.VIEW_ACCOUNT_ENTER_EMAIL)
        if (autoSubmit && !email.isNullOrBlank()) submit(email.trim())
    }

    private fun submit(email: String) {
        // A failing address such as "abc" only shows the error; nothing is stored or sent.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showMessage(context.getString(R.string.login_invalid_email_error))
            return
        }
        showMessage(null)
        setBusy(true)
        // The email is stored before the request, so it stays stored even when registration fails.
        identityStore.email = email
        analytics.trackEventSimple(LoginEvents.ENTER_EMAIL_TO_LOGIN)
        // Work runs on the background scheduler and results come back on the main thread, where
        // the form's views are changed.
        registerDevice(applicationContext, httpClient, accountManifest, email, endpointAppType, referrer, isDebug)
            .subscribeOn(SchedulerProvider.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                setBusy(false)
                onCodeSent()
            }, { error ->
                ErrorLogger.error(error, "Error requesting access code")
                // Busy state is cleared on both paths, before any callback or message.
                setBusy(false)
                // 440: no account uses this email.
                if (error is ApiException && error.statusCode == 440) onUnknownUser(email)
                else showMessage(context.getString(R.string.login_error_message))
            })
            .addTo(disposables)
    }

    /** The host screen is paused. */
    fun pause() = onPause()
}
