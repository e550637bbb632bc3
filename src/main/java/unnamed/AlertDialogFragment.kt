/*
 * Dialog fragment that shows the dialog_content layout with a single OK button that dismisses it.
 * Once its view exists, it colours the dialog's positive and negative buttons with the theme's
 * dialog button colour each time the dialog is shown.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog

class AlertDialogFragment : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val customView = LayoutInflater.from(activity).inflate(LayoutIds.dialog_content, null)

        val builder = AlertDialog.Builder(activity)
        builder.setView(customView)
        builder.setPositiveButton(ResourceIds.dialog_ok) { _, _ ->
            dismiss()
        }
        return builder.create()
    }

    /**
     * The colour is applied in an on-show listener because an AlertDialog's buttons are only laid
     * out once the dialog is shown.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This throws if the fragment is no longer attached to an activity.
        val activity = activity!!
        val color = ThemeColors.getColor(activity, ColorRes2.dialog_button_color)
        (dialog as AlertDialog).setOnShowListener {
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(color)
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(color)
        }
    }

    companion object {
        /**
         * Takes no arguments, so every instance shows the same fixed content.
         */
        fun newInstance(): AlertDialogFragment {
            return AlertDialogFragment()
        }
    }
}
