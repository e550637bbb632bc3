/*
 * Builds and drives a dialog that can't be cancelled and shows an optional title and message from
 * an inflated view binding. Builder gathers strings, resolving resource ids through its context at
 * once. build then fills the binding, hides whichever field was never set, and wraps the root view
 * in a dialog. Afterwards, setMessage on the result changes only the message text. It does not
 * undo a hide() made in build.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import androidx.annotation.StringRes

class MessageDialog(val dialog: Dialog, private val viewBinding: DialogViewBinding) {
    class Builder(private val context: Context) {
        private var title: String? = null
        private var message: String? = null

        fun build(): MessageDialog {
            val dialogViewBinding = DialogViewBinding.inflate(LayoutInflater.from(context))

            with(dialogViewBinding) {
                title.text = this@Builder.title
                // Only a null title is hidden; an empty string still shows the view.
                if (this@Builder.title == null) {
                    title.hide()
                }
                message.text = this@Builder.message
                if (this@Builder.message == null) {
                    message.hide()
                }
            }

            // Cancelling is switched off, so the dialog closes only through dismiss().
            val dialog = AlertDialogBuilder(context)
                .setView(dialogViewBinding.root)
                .setCancelable(false)
                .create()

            return MessageDialog(dialog, dialogViewBinding)
        }

        fun setMessage(@StringRes messageId: Int): Builder {
            message = context.getString(messageId)
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setTitle(@StringRes titleId: Int): Builder {
            title = context.getString(titleId)
            return this
        }
    }

    fun dismiss() {
        dialog.dismissSafely()
    }

    fun show(): Dialog {
        dialog.showSafely()
        return dialog
    }

    fun setMessage(@StringRes messageId: Int) {
        // Resolves the id with the dialog's own context, then reuses the string overload.
        setMessage(dialog.context.getString(messageId))
    }

    fun setMessage(message: String) {
        viewBinding.message.text = message
    }
}
