package unnamed

import android.view.View
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.settings.breakinalerts.BreakinAlertsSettingsActivity

/**
 * The card above the private album list that tells of unread break-in alerts (AlertCountAdapter
 * writes their number into its title); its button opens the break-in alerts.
 */
class HintItemConfig : ActionCard() {
    override val id get() = "break-in-alerts"

    override val titleRes get() = R.string.break_in_alerts_hint_title

    override val subtitleRes get() = R.string.break_in_alerts_hint_subtitle

    override val iconRes get() = DrawableIds.lockClosed

    override val buttonTextRes get() = R.string.break_in_alerts_hint_button

    override fun onPrimaryAction(activity: PrivateActivity, view: View, listener: Listener?) {
        activity.startActivity(BreakinAlertsSettingsActivity.launcher.newIntent(activity))
        super.onPrimaryAction(activity, view, listener)
    }
}
