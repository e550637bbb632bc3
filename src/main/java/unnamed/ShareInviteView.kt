/*
 * Screen callbacks for sharing an invite: progress, error and result states, send-button enabling,
 * editing mode and email address display.
 */
package unnamed

interface ShareInviteView : BaseView2 {
    fun showProgress()

    fun showInvite()

    fun showInviteSent()

    fun showError()

    fun showResult(isSuccess: Boolean)

    fun setSendEnabled(isEnabled: Boolean)

    fun dismiss()

    fun onSendClicked()

    fun setEditingMode(isEditing: Boolean)

    fun setEmailAddress(emailAddress: String?)

    fun showEmailAddress(emailAddress: String)
}
