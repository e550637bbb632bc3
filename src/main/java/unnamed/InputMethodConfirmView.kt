/*
 * A flow view that can confirm a chosen LockType, then run onConfirm.
 */
package unnamed

interface InputMethodConfirmView : InputFlowView {
    fun confirmInputMethod(inputMethod: LockType, onConfirm: () -> Unit)
}
