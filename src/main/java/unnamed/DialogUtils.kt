package unnamed

import android.app.Dialog
import androidx.appcompat.app.AlertDialog

/**
 * Shows and dismisses dialogs without crashing when the window is gone (see DialogExtensions):
 * the names the screens call, for a built dialog or for a builder that is created first.
 */
object DialogUtils {
    /** Null when the dialog could not be shown. */
    fun <T : Dialog> showSafely(dialog: T): T? = dialog.showSafely()

    fun showSafely(builder: AlertDialog.Builder): AlertDialog? = builder.createAndShowSafely()

    fun <T : Dialog> show(dialog: T): T? = dialog.showSafely()

    fun show(builder: AlertDialog.Builder): AlertDialog? = builder.createAndShowSafely()

    fun <T : Dialog> showDialog(dialog: T): T? = dialog.showSafely()

    fun showBuilder(builder: AlertDialog.Builder): AlertDialog? = builder.createAndShowSafely()

    fun buildAndShow(builder: AlertDialog.Builder): AlertDialog? = builder.createAndShowSafely()

    fun createAndShowSafely(builder: AlertDialog.Builder): AlertDialog? = builder.createAndShowSafely()

    fun dismissSafely(dialog: Dialog?) {
        dialog?.dismissSafely()
    }

    fun dismiss(dialog: Dialog?) = dismissSafely(dialog)
}
