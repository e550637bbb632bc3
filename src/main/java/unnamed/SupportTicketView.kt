package unnamed

/** The legacy support form as SupportTicketPresenter drives it. */
interface SupportTicketView {
    /** Shows the account's email; a verified one can't be edited. */
    fun showEmail(email: String, finalized: Boolean)

    fun setEmailError(status: Boolean)

    fun setBodyError(status: Boolean)

    /** Shows or clears the sending state. */
    fun setLoading(status: Boolean)

    /** This app version may no longer contact support. */
    fun showUpdateDialog()

    /** The request was sent. */
    fun close()
}
