/*
 * Builds an alert dialog that shows the number of trash items and a button leading to the upsell
 * screen, with analytics for that button and for every dismissal. The count comes from the
 * arguments set by newInstance and is 0 when none are present. Each time the dialog is created it
 * also stores the current time as the last trash paywall view.
 */
package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.galtetor.app.App
import com.galtetor.app.monetization.upsell.UpsellActivity

class TrashDialogFragment : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(activity)
        val contentView = inflater.inflate(R.layout.trash_dialog, null)

        val builder = AlertDialog.Builder(activity)
        builder.setView(contentView)

        // Reads the count newInstance wrote to the arguments.
        val numTrashItems = arguments?.getInt("num-trash-items") ?: 0
        // The title is formatted with the item count.
        contentView.findTitleText().text = activity.getStringFormatted(R.string.trashDialogTitle, numTrashItems)
        contentView.findBodyText().text = activity.getStringRes(R.string.trashDialogBody)
        // Tracks the recover event and then opens UpsellActivity with source "trash_dialog" and
        // AccountTier.BASIC.
        builder.setPositiveButton(activity.getStringRes(R.string.trashDialogButton)) { dialog, which ->
            App.appConfig.trackEvent(AnalyticsEvents.trashModuleRecoverCta)
            activity.startActivity(UpsellActivity.createIntent(activity, "trash_dialog", AccountTier.BASIC, false))
        }
        // This runs whenever onCreateDialog runs, so a recreated dialog writes the time again.
        TrashPreferences(false, activity).lastTrashPaywallViewTime = System.currentTimeMillis()
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // This fires on every dismissal, so after the positive button, which also dismisses an
        // AlertDialog, both events are tracked.
        App.appConfig.trackEvent(AnalyticsEvents.trashModuleSkip)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog's buttons are tinted with the MYVAULT album color.
        val color = activity.getColor(AlbumColors.MYVAULT)
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color)
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color)
    }

    companion object {
        /**
         * Stores the count under "num-trash-items", the key onCreateDialog reads.
         */
        fun newInstance(numTrashItems: Int): TrashDialogFragment {
            // The count travels in the arguments Bundle, which the fragment framework keeps when
            // it recreates the fragment.
            val fragment = TrashDialogFragment()
            val args = Bundle()
            args.putInt("num-trash-items", numTrashItems)
            fragment.arguments = args
            return fragment
        }
    }
}
