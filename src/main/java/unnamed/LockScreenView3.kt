/*
 * Declares what a presenter can call on the lock settings screen on top of BaseView: dialogs to
 * show, summaries and checked states to set, and pickers that hand the choice back through a
 * callback.
 */
package unnamed

/** The redesign lock settings screen, as its presenter drives it. */
interface LockScreenView3 : BaseView {
    fun showActionDialog(isEnabled: Boolean, action: String)
    fun setActionSummary(isEnabled: Boolean, action: String, actionLabel: String)
    /**
     * value is passed in, and any result comes back only through onDone, since the call returns
     * nothing.
     */
    fun showTextInputDialog(value: String, onDone: (String) -> Unit)
    fun showInputMethodDetails(inputMethod: LockType)
    fun showBiometricError(error: BiometricFailure)
    fun showLockScreenError(reason: Availability)
    fun setInputMethodName(inputMethod: LockType)
    /** PIN timeout. */
    fun setPinTimeoutChecked(isEnabled: Boolean)
    /** Hidden touches. */
    fun setHideTouchesChecked(isEnabled: Boolean)
    /** Fingerprint unlock. */
    fun setFingerprintUnlockChecked(isEnabled: Boolean)
    fun pickApp(onAppSelected: (AppInfo) -> Unit)
    /**
     * The picked type comes back through onDone rather than as a return value.
     */
    fun pickInputMethod(inputMethod: LockType, onDone: (LockType) -> Unit)
}
