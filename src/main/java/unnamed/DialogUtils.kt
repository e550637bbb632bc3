package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * The dialog extensions (DialogExtensions) for callers that pass the dialog or builder: showing
 * returns null when the window can no longer host a dialog, dismissing swallows any failure.
 */
object DialogUtils {
    @JvmStatic
    fun <T : Dialog> showSafely(dialog: T): T? = dialog.showSafely()

    @JvmStatic
    fun <T : Dialog> show(dialog: T): T? = dialog.showSafely()

    @JvmStatic
    fun <T : Dialog> showDialog(dialog: T): T? = dialog.showSafely()

    /** Shows the dialog; its buttons exist from here on, so they can be tinted next. */
    @JvmStatic
    fun <T : Dialog> configure(dialog: T): T? = dialog.showSafely()

    @JvmStatic
    fun show(builder: AlertDialog.Builder): AlertDialog? = builder.createAndShowSafely()

    @JvmStatic
    fun createAndShowSafely(builder: AlertDialog.Builder): AlertDialog? = builder.createAndShowSafely()

    @JvmStatic
    fun showBuilder(builder: AlertDialog.Builder): AlertDialog? = builder.createAndShowSafely()

    @JvmStatic
    fun buildAndShow(builder: AlertDialog.Builder): AlertDialog? = builder.createAndShowSafely()

    @JvmStatic
    fun dismissSafely(dialog: DialogInterface?) = dialog.dismissSafely()

    @JvmStatic
    fun dismiss(dialog: DialogInterface?) = dialog.dismissSafely()

    /** Asks to confirm leaving; the listener runs on OK. */
    @JvmStatic
    fun showDiscardDialog(activity: Activity, onConfirm: DialogInterface.OnClickListener): AlertDialog? =
        AlertDialogs.createTitleConfirmDialog(activity, onConfirm)
}
