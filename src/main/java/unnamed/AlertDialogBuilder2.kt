package unnamed

import android.content.Context
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/** The app's dialog builder: AlertDialog.Builder with the chaining setters its screens call. */
open class AlertDialogBuilder2(context: Context) : AlertDialog.Builder(context) {
    fun withTitle(@StringRes title: Int): AlertDialogBuilder2 = apply { setTitle(title) }

    fun withMessage(@StringRes message: Int): AlertDialogBuilder2 = apply { setMessage(message) }
}

/** The builder's setters under the short names the paywall dialogs use; display shows the dialog. */
fun AlertDialog.Builder.title(@StringRes title: Int): AlertDialog.Builder = setTitle(title)
fun AlertDialog.Builder.message(@StringRes message: Int): AlertDialog.Builder = setMessage(message)
fun AlertDialog.Builder.layout(@LayoutRes layout: Int): AlertDialog.Builder = setView(layout)
fun AlertDialog.Builder.cancelable(cancelable: Boolean): AlertDialog.Builder = setCancelable(cancelable)
fun AlertDialog.Builder.display(): AlertDialog = show()
