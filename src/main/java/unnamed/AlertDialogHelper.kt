package unnamed

import android.app.Activity
import android.app.DialogFragment
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * The confirmation and fragment dialogs of AlertDialogs under the names the screens call. The
 * confirmations come back shown (null when the activity is finishing or the window is gone), so
 * callers can take over their buttons.
 */
object AlertDialogHelper {
    /** An OK/Cancel confirmation with [message]. */
    fun createConfirmation(activity: Activity, message: String?): AlertDialog? =
        AlertDialogs.createOkCancelDialog(activity, message)

    fun createConfirmDialog(activity: Activity, message: String?): AlertDialog? =
        AlertDialogs.createOkCancelDialog(activity, message)

    fun showConfirmDialog(activity: Activity, message: String?): AlertDialog? =
        AlertDialogs.createOkCancelDialog(activity, message)

    /** The titled confirmation whose OK runs [okListener]. */
    fun showConfirmDialog(activity: Activity, okListener: DialogInterface.OnClickListener?): AlertDialog? =
        AlertDialogs.createTitleConfirmDialog(activity, okListener)

    fun create(activity: Activity, message: String?): AlertDialog? =
        AlertDialogs.createOkCancelDialog(activity, message)

    fun showDialogFragment(activity: Activity, dialogFragment: DialogFragment, tag: String) =
        AlertDialogs.showFragmentDialog(activity, dialogFragment, tag)

    fun showDialog(activity: Activity, dialogFragment: DialogFragment, tag: String) =
        AlertDialogs.showFragmentDialog(activity, dialogFragment, tag)

    /** Shows [dialog] and tints its buttons for [activity]'s theme. */
    fun show(dialog: AlertDialog, activity: Activity) {
        AlertDialogs.showSafely(dialog)
        AlertDialogs.tintButtons(dialog, activity)
    }
}
