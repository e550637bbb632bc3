package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** The safe show and dismiss of DialogExtensions, for the screens that call them as DialogUtils.x. */
object DialogUtils {
    @JvmStatic
    fun <T : Dialog> showSafely(dialog: T): T? = dialog.showSafely()

    @JvmStatic
    fun showSafely(builder: AlertDialog.Builder): AlertDialog? = builder.createAndShowSafely()

    @JvmStatic
    fun <T : Dialog> show(dialog: T): T? = dialog.showSafely()

    @JvmStatic
    fun show(builder: AlertDialog.Builder): AlertDialog? = builder.createAndShowSafely()

    @JvmStatic
    fun <T : Dialog> showDialog(dialog: T): T? = dialog.showSafely()

    @JvmStatic
    fun showBuilder(builder: AlertDialog.Builder): AlertDialog? = builder.createAndShowSafely()

    @JvmStatic
    fun buildAndShow(builder: AlertDialog.Builder): AlertDialog? = builder.createAndShowSafely()

    @JvmStatic
    fun createAndShowSafely(builder: AlertDialog.Builder): AlertDialog? = builder.createAndShowSafely()

    @JvmStatic
    fun <T : Dialog> dismissSafely(dialog: T) = dialog.dismissSafely()

    @JvmStatic
    fun <T : Dialog> dismiss(dialog: T) = dialog.dismissSafely()

    /** Tints the dialog's buttons with the theme's accent once it is shown (they exist only then). */
    @JvmStatic
    fun configure(dialog: AlertDialog) = dialog.setOnShowListener { AlertDialogs.tintButtons(dialog, dialog.context) }

    /** Asks whether to drop the unsaved changes; [onDiscard] runs when the user does. */
    @JvmStatic
    fun showDiscardDialog(context: Context, onDiscard: DialogInterface.OnClickListener): AlertDialog? =
        AlertDialog.Builder(context)
            .setMessage(R.string.discard)
            .setPositiveButton(R.string.discard, onDiscard)
            .setNegativeButton(R.string.cancel, null)
            .createAndShowSafely()
}
