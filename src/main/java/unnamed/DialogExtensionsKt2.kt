package unnamed

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * A null receiver does nothing, and any Throwable thrown by dismiss is swallowed.
 */
fun DialogInterface?.dismissSafely() {
    try {
        this?.dismiss()
    } catch (ignored: Throwable) {
    }
}

/**
 * A delete confirmation with [message], already shown so its buttons can be taken over; null
 * when the activity is finishing or the window is gone.
 */
fun Activity.createDeleteDialog(message: String): AlertDialog? =
    AlertDialogs.createOkCancelDialog(this, message)?.apply {
        getButton(DialogInterface.BUTTON_POSITIVE)?.setText(R.string.delete)
    }
