package unnamed

import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** AlertDialogs' builders under the names the account, gallery and main screens call them by. */
object AlertDialogHelper {
    /** Tints the buttons of a dialog that is already shown. */
    @JvmStatic
    fun show(dialog: AlertDialog, context: Context) = AlertDialogs.tintButtons(dialog, context)

    @JvmStatic
    fun create(activity: Activity, message: String): AlertDialog? = AlertDialogs.createTextDialog(activity, message)

    @JvmStatic
    fun createConfirmDialog(activity: Activity, message: String): AlertDialog? =
        AlertDialogs.createOkCancelDialog(activity, message)

    @JvmStatic
    fun createConfirmation(activity: Activity, message: String): AlertDialog? =
        AlertDialogs.createOkCancelDialog(activity, message)

    @JvmStatic
    fun showConfirmDialog(activity: Activity, message: String): AlertDialog? =
        AlertDialogs.createOkCancelDialog(activity, message)

    /** Tells that something went wrong; the listener runs on OK. */
    @JvmStatic
    fun showConfirmDialog(activity: Activity, listener: DialogInterface.OnClickListener): AlertDialog? =
        AlertDialogs.createWarningDialog(activity, listener)

    @JvmStatic
    fun showLoggedOutDialog(activity: Activity, listener: DialogInterface.OnClickListener): AlertDialog? =
        AlertDialogs.createTitleConfirmDialog(activity, listener)

    @JvmStatic
    fun showDialog(activity: Activity, dialogFragment: DialogFragment, tag: String) =
        AlertDialogs.showFragmentDialog(activity, dialogFragment, tag)

    @JvmStatic
    fun showDialogFragment(activity: Activity, dialogFragment: DialogFragment, tag: String) =
        AlertDialogs.showFragmentDialog(activity, dialogFragment, tag)
}
