package unnamed

/** The support form (redesign) as SupportTicketPresenter3 drives it. */
interface PvSupportView : BaseView {
    fun setEmails(emails: List<EmailAddressState>)

    /** Shows or clears the sending state. */
    fun setBusy(busy: Boolean)

    /** Asks whether to discard what was typed. */
    fun showConfirmDialog()

    /** Asks before sending. */
    fun showSendConfirmation()

    /** Closes the form, with the result code when one is given. */
    fun finishWithResult(resultCode: Int?)

    /** This app version may no longer contact support. */
    fun showUpdateDialog()

    /** The request was not sent. */
    fun showError()

    /** There is no connection to send the request over. */
    fun showLoadError()
}
