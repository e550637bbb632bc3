package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.galtetor.app.App

/**
 * Asks for the user's consent to personalised ads (navigator: AdConsentScreen). Either answer is
 * saved through the ads manager; closing the dialog reports result 1004, on which the home screen
 * shows its next prompt.
 */
class AdConsentDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = layoutInflater.inflate(R.layout.gdpr_consent, null)
        layout.findViewById<TextView>(R.id.gdpr_content_message).movementMethod = LinkMovementMethod.getInstance()
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setView(layout)
            .setPositiveButton(R.string.iagree) { _, _ -> App.accountStore.adsManager().updateConsent(true) }
            .setNegativeButton(R.string.ididntagree) { _, _ -> App.accountStore.adsManager().updateConsent(false) }
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? AppCompatActivity)?.let { ActivityNavigator(it).setScreenResult(1004, 1004) }
    }
}
