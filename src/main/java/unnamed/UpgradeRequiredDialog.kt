package unnamed

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.galtetor.app.monetization.upsell.UpsellActivity

/** Tells that a feature needs premium and offers the upgrade (the upsell screen, from that feature). */
class UpgradeRequiredDialog : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val feature = args.getString(ARG_FEATURE) ?: ""
        return AlertDialog.Builder(activity)
            .setTitle(R.string.upgrade_banner_title)
            .setMessage(R.string.upgrade_banner_message)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.sub_now_regular_upgrade) { _, _ ->
                startActivity(UpsellActivity.createDefaultIntent(activity, feature))
            }
            .create()
    }

    companion object {
        private const val ARG_FEATURE = "feature"
    }
}

/** The upgrade dialog for the feature named [feature]. */
fun newUpgradeRequiredDialog(feature: String): UpgradeRequiredDialog = UpgradeRequiredDialog().apply {
    arguments = Bundle().apply { putString("feature", feature) }
}
