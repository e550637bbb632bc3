/*
 * Shows the account's item limit in a dialog, read from the primary manifest's profile record.
 * Confirming or dismissing it turns off the welcome-dialog preference.
 */
package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.galtetor.app.App

class ItemCountDialog : BaseDialogFragment() {
    /**
     * Clears the flag using the fragment's activity as context.
     */
    private fun onConfirmClicked(sk: ItemCountDialog, di: DialogInterface, i: Int) {
        AppPreferences2.setWelcomeDialogRequired(sk.activity, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A null root is passed because the AlertDialog supplies the container for the view.
        val dialogView = activity.layoutInflater.inflate(R.layout.license_dialog, null)
        val countView = dialogView.findViewById<TextView>(R.id.countText)
        val state = App.accountStore.accountManifests.manifestV2
        // The account's item limit.
        val foo = state.profileRecord.primaryManifestSyncQuota2
        // The limit fills the placeholder in the your_secure_x_max string.
        countView.text = activity.getString(R.string.your_secure_x_max, foo)


        return AlertDialog.Builder(activity)
                .setView(dialogView)
                .setPositiveButton(R.string.ok) { di, i ->
                    onConfirmClicked(this, di, i)
                }
                .create()

    }

    /**
     * Every dismissal clears the flag, including ones that bypass the button, and the application
     * instance is used as context because the activity may already be gone.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        AppPreferences2.setWelcomeDialogRequired(App.instance, false)
    }
}
