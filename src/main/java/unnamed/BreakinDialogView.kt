/*
 * Declares the calls a break-in dialog exposes for progress, permission rationale, email lists and
 * closing.
 */
package unnamed

interface BreakinDialogView : MvpView {
    fun showProgress()
    fun hideProgress()
    fun showPermissionRationale()
    fun showEmails(emails: List<EmailAddressState>)
    fun showEmptyState()
    fun showLoadError()
    fun setBusy(isBusy: Boolean)
    fun dismiss(resultCode: Int? = null)
}
