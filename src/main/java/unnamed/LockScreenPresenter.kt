/*
 * Drives a lock-screen input view through pages of PIN or other lock input, keeping the current
 * input method, vault type and the text entered so far. Page changes, temporary messages and
 * verification each reset the entry through clearInput. A temporary message disables input and
 * starts a 3-second timer held in timeoutDisposable. While that timer is pending, verifyInput
 * ignores submissions. When the timer fires or onReset is called, cancelPendingTimeout ends the
 * message and restores the logo.
 */
package unnamed

import androidx.annotation.CallSuper
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import retrofit2.HttpException

open class LockScreenPresenter<P : InputFlowView, C : DialogConfig>(
    val lockScreenSettings: LockPreferences,
    val config: C
) : BasePresenter2<P>(), TextInputListener {

    /**
     * Non-null only from showTemporaryMessage until its timer fires or onReset runs; verifyInput
     * treats a non-null value as a block on verification.
     */
    private var timeoutDisposable: Disposable? = null

    var inputMethod: LockType = LockType.PIN

    var vaultType: DecoyMode = DecoyMode.REAL

    protected var input: String = ""
        private set

    private fun cancelPendingTimeout() {
        // When no timer is pending this does nothing, so calling it from both onReset and the
        // timer callback has no extra effect.
        if (timeoutDisposable != null) {
            timeoutDisposable?.dispose()
            timeoutDisposable = null
            view?.close2()
            // Only the PIN method hides the logo during a message, so only PIN restores it here,
            // using the configured visibility.
            if (inputMethod == LockType.PIN) view?.setLogoVisible(config.isLogoVisible)
        }
    }

    fun animatePage(
        title: LockScreenText?,
        subtitle: LockScreenText?,
        inputMethod: LockType,
        isForward: Boolean,
        approveButtonVisible: Boolean = false,
        approveButtonEnabled: Boolean = false
    ) {
        // The view's input method is only switched when it differs, so a page that keeps the same
        // method just updates its step text.
        if (this.inputMethod != inputMethod) {
            view?.showInputMethod(
                inputMethod,
                lockScreenSettings.isHideTouches,
                true,
                isForward,
                approveButtonVisible,
                approveButtonEnabled
            )
            this.inputMethod = inputMethod
        }
        view?.showStep(title, subtitle, isForward, true)
        view?.setForward(isForward)
        // Every page change drops whatever was typed on the previous page.
        clearInput()
    }

    override fun attachView(view: P) {
        super.attachView(view)
        view.setCancelable(config.isCancelable)
        view.setLogoVisible(config.isLogoVisible)
    }

    fun clearInput() {
        input = ""
        view?.showProgress()
        view?.setEnabledState(false)
    }

    fun refreshView() {
        view?.hideAll()
    }

    fun isNetworkError(throwable: Throwable): Boolean = when (throwable) {
        is UnknownHostException -> true
        is SocketTimeoutException -> true
        is ConnectException -> true
        is HttpException -> true
        else -> false
    }

    override fun onReset() {
        cancelPendingTimeout()
    }

    open fun invokeConfigAction() {
        config.onBack()
    }

    @CallSuper
    override fun onInputChanged(input: String) {
        this.input = input
    }

    fun showActionButton(title: LockScreenText, onAction: () -> Unit) {
        view?.showActionTitle(title, onAction)
    }

    fun showTemporaryMessage(message: LockScreenText?) {
        view?.setInputEnabled(false)
        if (inputMethod == LockType.PIN) view?.setLogoVisible(false)
        view?.showMessage(message) {
            view?.setInputEnabled(true)
        }
        clearInput()

        // The timer is stored after clearInput and is tracked in disposables, so it is disposed
        // along with the presenter's other subscriptions; after 3000 ms it ends the message.
        timeoutDisposable = Observable.timer(3_000, TimeUnit.MILLISECONDS)
            .subscribeTracked(disposables) {
                cancelPendingTimeout()
            }
    }

    @CallSuper
    override fun onInputSubmitted(input: String) {
        this.input = input
    }

    fun applyInputMethod(inputMethod: LockType, isHideTouchesEnabled: Boolean) {
        this.inputMethod = inputMethod
        view?.showInputMethod(inputMethod, isHideTouchesEnabled, false, false)
    }

    fun setOnRetry(onRetry: () -> Unit) {
        view?.setRetryAction(onRetry)
    }

    fun createTitle(textRes: PinMessage): LockScreenText =
        LockScreenText(textRes, inputMethod, vaultType)

    fun createTitle(textRes: PinMessage, inputMethod: LockType): LockScreenText =
        LockScreenText(textRes, inputMethod, vaultType)

    fun createTitle(textRes: PinMessage, inputMethod: LockType, vaultType: DecoyMode): LockScreenText =
        LockScreenText(textRes, inputMethod, vaultType)

    fun verifyInput(
        inputMethod: LockType,
        input: String,
        inputVerifier: InputEntryHandler,
        isPartial: Boolean,
        onVerified: (InputVerificationResult) -> Unit
    ) {
        // Submissions made while a temporary message is showing are dropped without calling the
        // handler.
        if (timeoutDisposable != null) return
        view?.hideProgress()
        view?.setInputEnabled(false)
        // Input stays disabled until the handler emits. It is re-enabled before onVerified runs,
        // so the callback can disable it again.
        inputVerifier.handleInput(inputMethod, input, isPartial).subscribeSingleTracked(disposables) { result ->
            view?.showError()
            view?.setInputEnabled(true)
            onVerified(result)
        }
    }

    companion object
}
