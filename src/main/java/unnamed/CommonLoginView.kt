/*
 * Runs a two-step login from a shared login file with one primary button. The first press asks the
 * server to register this install for the file's email. After that succeeds, the same button
 * submits the code the user types. Both requests run on a background scheduler, report on the main
 * thread, and are added to disposables. Every failure goes through onError, which logs it, tracks
 * it and shows one generic message. The codeSent flag is the only state that switches the button
 * between the two steps.
 */
package unnamed

import android.content.Context
import android.text.InputType
import android.util.Base64
import com.galtetor.app.App
import com.getkeepsafe.core.android.api.ApiException
import com.getkeepsafe.core.android.api.account.LoginResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import org.json.JSONObject

/**
 * The login a sister app shares (CommonLoginActivity): [commonLoginString] is that app's common
 * login file (Base64 of its JSON, with the account's email). Continuing registers this install
 * for that account, and the access code then mailed logs it in; the login response goes to the
 * host (onLoginResponse when its rewrite status is valid, else onLoginResponseFail).
 */
class CommonLoginView(
    context: Context,
    private val tracker: AnalyticsDispatcher,
    private val accountStore: AppKeyManagerHub,
    commonLoginString: String,
    appName: String,
    appLogo: Int,
    private val onEnterCreatedPinClicked: () -> Unit,
    private val onForgotPasswordClicked: () -> Unit,
    private val onLoginResponse: (LoginResponse) -> Unit,
    private val onLoginResponseFail: (LoginResponse?) -> Unit
) : AccountEntryForm(context) {
    /**
     * A Base64 or JSON failure gives an empty string, and optString also returns an empty string
     * when the key is absent, so email is never null. Empty is the case that disables the primary
     * button in init.
     */
    private val email: String = runCatching {
        JSONObject(String(Base64.decode(commonLoginString, Base64.DEFAULT))).optString("email")
    }.getOrDefault("")
    /**
     * This is set only after requestCode succeeds and is never reset, so every later press calls
     * login. A failed request leaves it false, and the next press retries the request.
     */
    private var codeSent = false

    init {
        logo.setImageResource(appLogo)
        title.text = appName
        showMessage(context.getString(R.string.account_entry_common_login_message, appName, email))
        input.hide()
        primaryButton.setText(R.string.continue_msg)
        primaryButton.setOnClickListener { if (codeSent) login(input.text.toString().trim()) else requestCode() }
        addButton(R.string.account_entry_enter_pin) { onEnterCreatedPinClicked() }
        addButton(R.string.account_entry_forgot) { onForgotPasswordClicked() }
        // Without an email in the file there is nothing to log in to.
        primaryButton.isEnabled = email.isNotEmpty()
    }

    /**
     * showLoading sets busy before the request. The success handler and onError both clear it, so
     * the spinner ends on either outcome.
     */
    private fun requestCode() {
        showLoading()
        registerDevice(context, App.httpClient, accountStore.accountManifests.manifestV2Single(), email,
            AppFlavor.brand.endpointAppType(), context.packageName, DebugFlags.isDebug())
            .subscribeOn(SchedulerProvider.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                setBusy(false)
                codeSent = true
                showMessage(context.getString(R.string.account_entry_code_message))
                // The input stays hidden from init until this point. It becomes visible as a text
                // field with capital letters at the same time codeSent turns true, so the login
                // step never runs with no field shown.
                setInputKind(R.string.account_entry_code_hint, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                input.show()
            }, ::onError)
            .addTo(disposables)
    }

    private fun login(code: String) {
        // The click handler trims the code first. A blank code, for example three spaces, becomes
        // empty and returns here with no spinner and no request.
        if (code.isEmpty()) return
        showLoading()
        // The manifest is loaded first because the login call needs the application id from its
        // unsynced record.
        accountStore.accountManifests.manifestV2Single().flatMap { manifest ->
            AccountAuthService(App.httpClient, DebugFlags.isDebug(), manifest, context.packageName, context, App.apiClient)
                .login(code, AppFlavor.brand.endpointAppType(), manifest.unsyncedRecord.applicationId, null)
        }
            .subscribeOn(SchedulerProvider.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                setBusy(false)
                val body = response.body()
                // A null body (Retrofit returns one for an unsuccessful HTTP response) and a body
                // with an invalid rewrite status both go to onLoginResponseFail. That is why that
                // callback takes a nullable LoginResponse.
                if (body != null && body.isValidRewriteStatus()) onLoginResponse(body) else onLoginResponseFail(body)
            }, ::onError)
            .addTo(disposables)
    }

    private fun onError(error: Throwable) {
        ErrorLogger.error(error, "Common login failed")
        setBusy(false)
        // A failure that is not an ApiException has no HTTP status, so -2 is tracked in its place
        // together with the exception's class name and message.
        tracker.trackLogin(false, (error as? ApiException)?.statusCode ?: -2, error.javaClass.name, error.message)
        showMessage(context.getString(R.string.login_error_message))
    }

    fun showLoading() = setBusy(true)
}
