/*
 * Contract for an email signup screen's display: loading and progress states, errors given as
 * string resources, button enabling and a sent confirmation.
 */
package unnamed

import androidx.annotation.StringRes

interface EmailSignupView {
	fun setLoading(status: Boolean)
	fun clearError()
	fun showErrorMessage(error: Boolean, @StringRes errorMessage: Int)
	fun setButtonEnabled(status: Boolean)
	fun showEmailError(email: String, error: Boolean, @StringRes errorMessage: Int)
	fun showProgress()
	fun hideProgress()
	fun setSubmitEnabled(status: Boolean)
	fun showEmailSent(email: String)
}
