/*
 * Callbacks a presenter uses to drive an account email screen: listing the primary and other
 * emails, enabling each email action, toggling sending and restored states, and showing account
 * details and removal status.
 */
package unnamed

interface AccountEmailView : MvpView {
    fun showPrimaryEmail(email: AccountEmail)
    fun showOtherEmails(otherEmails: List<AccountEmail>)
    fun setSendingState(status: Boolean)

    fun setVerifyEnabled(status: Boolean)
    fun setResendEnabled(status: Boolean)
    fun setDeleteEnabled(status: Boolean)
    fun setPrimaryEnabled(status: Boolean)
    fun setRemoveEnabled(status: Boolean)
    fun setRestoreEnabled(status: Boolean)
    fun setLinkVisible(visible: Boolean)

    fun setRestoredState(restored: Boolean)

    fun showEmailAdded()

    fun showAccountInfo(username: String, id: String)
    fun showRemovalStatus(status: AccountTier, daysRemaining: Int)
}
