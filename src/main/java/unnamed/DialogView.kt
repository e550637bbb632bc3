/*
 * Declares calls that drive a dialog: busy and cancelable state, hint, content, loading, messages
 * and dismissal.
 */
package unnamed

interface DialogView : BaseView3 {
	fun setBusy(isBusy: Boolean)
	fun setCancelable(isEnabled: Boolean)
	fun setHint(hint: CharSequence)
	fun showContent()
	fun showMessage(message: CharSequence)
	fun dismiss(resultCode: Int? = null)
    fun showLoading()
    fun dismissDialog()
}
