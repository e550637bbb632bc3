/*
 * Callbacks for a secure input screen: item count, lock-type input methods, a change-PIN screen
 * that reports the chosen type, and premium state.
 */
package unnamed

interface SecureInputView : BaseView2 {
    fun setItemCount(itemCount: Int)
    fun showInputMethod(inputMethod: LockType)
    fun setInputMethodEnabled(isEnabled: Boolean, inputMethod: LockType)
    fun showChangePinScreen(inputMethod: LockType, onDone: (lockType: LockType) -> Unit, onBack: () -> Unit = {})
    fun setPremium(isPremium: Boolean)
    fun refreshItems()
}
