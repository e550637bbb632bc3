/*
 * Declares the screen operations an authentication flow drives: loading and busy states, error,
 * retry and success displays, navigation home or to login, and input handling.
 */
package unnamed

interface AuthFlowView : BaseView3 {
    fun setLoadingState(isLoading: Boolean)
    fun showError()
    fun setBusy(isLoading: Boolean)
    fun showSuccess()
    fun showRetry()
    fun showSending()
    fun showHome()
    fun navigateToLogin(returnToLogin: Boolean)
    fun showVerificationCode(code: String)
    fun hideProgress()
    fun showDialog()
    fun showEmpty()
    fun setButtonEnabled(isEnabled: Boolean)
    fun showEmail(userEmail: String)
    fun clearInput()
    fun showLoading()
}
