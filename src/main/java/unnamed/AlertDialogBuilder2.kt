package unnamed

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/** The app's dialog builder: AlertDialog.Builder with the chaining setters its screens call. */
open class AlertDialogBuilder2(context: Context) : AlertDialog.Builder(context) {
    fun withTitle(@StringRes title: Int): AlertDialogBuilder2 = apply { setTitle(title) }

    fun withMessage(@StringRes message: Int): AlertDialogBuilder2 = apply { setMessage(message) }
}
