/*
 * Shows an alert dialog asking the user about ads. It is backed by an AdsPresenter built from the
 * account store's ads manager and the app config. The positive button calls presenter.showAds and
 * the negative button calls hideAds.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.galtetor.app.App

class LinkDialogFragment : BaseMvpDialogFragment<ContentMarker, AdsPresenter>(), ContentMarker {

    /**
     * Called by the MVP base class to create the presenter that the button handlers use.
     */
    override fun newPresenter() = AdsPresenter(App.accountStore.adsManager(), App.appConfig)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialogBuilder(requireContext())
                .setTitle(R.string.ads_dialog_title)
                .setMessage(R.string.ads_dialog_message)
                .setPositiveButton(R.string.ads_dialog_positive) { _, _ -> presenter.showAds() }
                .setNegativeButton(R.string.ads_dialog_negative) { _, _ -> presenter.hideAds() }
                .create()
        return dialog
    }

    override fun onStart() {
        // The message view is looked up only after super.onStart, once the dialog's views exist;
        // the null-checked calls skip this step when the dialog or the view is absent.
        super.onStart()
        // enable clickable links in the message
        dialog?.findViewById<TextView>(android.R.id.message)?.apply {
            movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
