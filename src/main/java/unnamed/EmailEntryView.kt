/*
 * Declares the UI operations a presenter drives on an email entry screen: loading state,
 * suggestions, confirmation, taken or missing domain errors, and validation requests.
 */
package unnamed

interface EmailEntryView : BaseView3 {
    fun setNextEnabled(isEnabled: Boolean)
    fun showSuggestion(suggestion: PvEmailSuggestion)
    fun showConfirmation(email: String)
    fun showEmailTaken(email: String)
    fun showEmailAddedWarning(email: String)
    fun setLoading(isLoading: Boolean)
    fun hideSuggestions()
    fun showLoading()
    fun showError()
    fun hideKeyboard()
    fun validateEmail(userEmail: String)
    fun showQualifiedDomain(qualifiedDomain: String)
    fun showNoDomainError()
}
