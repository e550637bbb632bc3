/*
 * Declares what a PIN lock screen must do: show entry, errors, fingerprint prompt, lockout timer
 * and progress, and hide itself with animation.
 */
package unnamed

interface PinLockView : InputFlowView {
    fun setProgressVisible(isVisible: Boolean)
    fun hideKeyboard()
    fun showInputError(error: BiometricFailure, inputMethod: LockType)
    fun showFingerprintPrompt()
    fun setInputEnabled2(isEnabled: Boolean)
    fun updateLockTimer(lockTimeSeconds: Int, secondsLeft: Int)
    fun setLockVisible(isVisible: Boolean)
    fun setIndicatorVisible(isVisible: Boolean)
    fun hideAnimated(onAnimationEnd: () -> Unit)
    fun showLockTimer(lockTimeSeconds: Int, secondsLeft: Int, animate: Boolean)
    fun showErrorMessage(error: Throwable)
    fun clearInput()
    fun showError2()
    fun showPinEntry()
    /**
     * Empty default bodies let implementations skip the lockout-finished and input-verified
     * callbacks.
     */
    fun onLockoutFinished() {}
    fun onInputVerified() {}
    fun showErrorWithRetry(
        error: Throwable,
        onRetry: () -> Unit,
    )
}
