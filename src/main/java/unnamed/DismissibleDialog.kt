package unnamed

/**
 * Interface for dialogs that are able to programmatically dismiss themselves.
 */
interface DismissibleDialog {
    /**
     * Lets callers close the dialog without knowing its concrete type.
     */
    fun dismiss()
    fun setCancelable(isCancelable: Boolean)
}
