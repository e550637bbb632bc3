/*
 * Adds an optional positive-button text color to the shared dialog builder and applies it whenever
 * the built dialog is shown.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog

open class AlertDialogBuilder(context: Context) : AlertDialogBuilder2(context) {
    private var color: Int? = null

    fun setButtonColor(@ColorRes colorRes: Int): AlertDialogBuilder {
        // Resolves the resource id to a color value now; create applies that value later.
        color = context.getColorCompat(colorRes)
        return this
    }

    override fun create(): AlertDialog {
        val dialog = super.create()
        val builder = this
        // The buttons are reachable only once the dialog is shown, so the color is set from a show
        // listener. A later setOnShowListener call on this dialog would replace it.
        dialog.setOnShowListener { applyTextColor(builder, dialog, it) }
        return dialog
    }

    companion object {

        fun applyTextColor(builder: AlertDialogBuilder, dialog: AlertDialog, di: DialogInterface) {
            // Does nothing when no color was set or the dialog has no positive button.
            builder.color?.let { (dialog.getButton(AlertDialog.BUTTON_POSITIVE) as TextView?)?.setTextColor(it) }
        }

    }
}
