package unnamed

import androidx.annotation.StringRes

/**
 * View for sharing and removing an album. The error methods take a failure flag and a string
 * resource id for the message to show.
 */
interface AlbumActionsView2 {
    /** Shows the given primary email. */
    fun showPrimaryEmail(primaryEmail: String)

    /** Shows a loading state. */
    fun showLoading()

    /** Show an error when sharing. */
    fun showShareError(failure: Boolean, @StringRes errorMessage: Int)

    /** Show an error when removing. */
    fun showRemoveError(failure: Boolean, @StringRes errorMessage: Int)

    /** Show a success when sharing. */
    fun showSuccess()

    /** Enables or disables the share button. */
    fun setShareEnabled(status: Boolean)

    /** Enables or disables the remove button. */
    fun setRemoveEnabled(status: Boolean)

    /** Enables or disables the delete button. */
    fun setDeleteEnabled(status: Boolean)
}
