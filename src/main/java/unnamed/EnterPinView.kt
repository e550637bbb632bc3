package unnamed

import android.content.Context
import android.text.InputType
import android.view.View
import com.getkeepsafe.core.android.api.account.LoginResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

/**
 * The code step of a sister app's login (EnterPinActivity): the code mailed for this install logs
 * it in through [loginService], and the response goes to the host. Without a code the user goes
 * to the access code screen (showCreateCommonLoginPin).
 */
class EnterPinView(
    context: Context,
    logoResId: Int,
    private val tracker: AnalyticsDispatcher,
    private val loginService: LoginService,
    private val appPackageName: String,
    private val showCreateCommonLoginPin: () -> Unit,
    private val onLoginComplete: (LoginResponse?) -> Unit,
    private val endpointAppType: Int
) : AccountEntryForm(context) {
    val root: View get() = this

    init {
        logo.setImageResource(logoResId)
        title.setText(R.string.account_entry_enter_code)
        setInputKind(R.string.account_entry_code_hint, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
        primaryButton.setText(R.string.continue_msg)
        primaryButton.setOnClickListener { submit(input.text.toString().trim()) }
        addButton(R.string.account_entry_forgot) { showCreateCommonLoginPin() }
        tracker.trackEventSimple(LoginEvents.COMMON_LOGIN_VIEW_ENTER_PIN)
    }

    private fun submit(code: String) {
        if (code.isEmpty()) return
        showProgress()
        loginService.login(code, endpointAppType, appPackageName)
            .subscribeOn(SchedulerProvider.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onLoginComplete(it) }, { error ->
                ErrorLogger.error(error, "Common login with code failed")
                setBusy(false)
                showMessage(context.getString(R.string.login_error_message))
            })
            .addTo(disposables)
    }

    fun showProgress() = setBusy(true)
}
