package unnamed

/** The login screen: the email field, its errors and the support dialogs. */
interface EmailLoginView : BaseView2 {
    fun focusEmailInput()
    fun setPresetEmail(email: String)
    fun openSupportEmail(userEmail: String)
    fun showContactSupportDialog()
    fun showErrorDialog()
    fun setLoading(isLoading: Boolean)
    fun showEmailError(email: String)
    fun setForgotButtonEnabled(isEnabled: Boolean)
    fun showEmailNotFoundError()
    fun showInvalidEmailError()
}
