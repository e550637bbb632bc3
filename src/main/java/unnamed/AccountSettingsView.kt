package unnamed

/** The redesign account settings screen, as its presenter drives it. */
interface AccountSettingsView : BaseView {
    fun setLoadingVisible(isVisible: Boolean)
    /** Asks the user to retry once online; [onRetry] runs the action again. */
    fun showRetryDialog(onRetry: () -> Unit)
    fun showErrorSnackbar()
    fun setUpgradeButtonVisible(isVisible: Boolean)
    fun showAccountStatus(accountStatus: AccountStatusInfo)
    fun setRestoreButtonVisible(isVisible: Boolean)
    fun showEmailList(emails: List<EmailAddressState>)
    fun showEmailOptionsMenu(email: EmailAddressState, isDeletingAllowed: Boolean)
    fun showEmailResentMessage(email: EmailAddressState)
    fun showDeleteEmailDialog(email: EmailAddressState, onConfirm: () -> Unit)
    fun showEmailAddedMessage(email: EmailAddressState)
}
