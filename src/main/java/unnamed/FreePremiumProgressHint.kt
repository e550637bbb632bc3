/*
 * An action card shown while a free premium period runs. It is eligible only while 1 to 20 days
 * remain and the hint has not been dismissed. Its subtitle is a plural string built from the
 * remaining days. The primary action marks the hint dismissed and then opens the upsell screen
 * through a helper that logs the call first.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.view.View
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.monetization.upsell.UpsellActivity
import com.safedk.android.utils.Logger

class FreePremiumProgressHint(val premiumStatus: UpsellDowngrader = App.session.launchTracker) : ActionCard() {
    override val id: String get() = "free-premium-progress"
    override val isAvailable: Boolean get() = true
    /**
     * A null day count is never in the range, so the card is then not eligible.
     */
    override fun isEligible(context: Context, location: AlbumHint.Location): Boolean =
        premiumStatus.remainingDays in 1..20 && !AppPreferences2.isFreePremiumProgressHintDismissed(context)
    override val priority: Int get() = 1
    override val iconRes: Int get() = com.galtetor.app.R.drawable.ic_free_premium_progress
    override val titleRes: Int get() = com.galtetor.app.R.string.free_premium_progress_title
    override val subtitleRes: Int get() = 0
    override fun getSubtitle(context: Context): String {
        // A null count falls back to 0 for both the plural choice and the number; 3 days selects
        // the plural form for 3 and inserts 3.
        val daysLeft = premiumStatus.remainingDays ?: 0
        return context.resources.getQuantityString(com.galtetor.app.R.plurals.free_premium_days_remaining, daysLeft, daysLeft)
    }
    override val buttonTextRes: Int get() = com.galtetor.app.R.string.free_premium_progress_action
    override val secondaryButtonTextRes: Int get() = com.galtetor.app.R.string.free_premium_progress_secondary_action

    override fun onPrimaryAction(activity: PrivateActivity, view: View, listener: AlbumHint.Listener?) {
        super.onPrimaryAction(activity, view, listener)
        // Dismissal is stored before the upsell opens, so later eligibility checks reject the
        // card.
        AppPreferences2.setFreePremiumProgressHintDismissed(activity, true)
        // blockingGet holds the calling thread until the latest account is available, then passes
        // its account status along with the "album_hint" source.
        startActivityLogged(activity, UpsellActivity.createSoftIntent(activity, "album_hint", App.accountStore.accountSource.latest().blockingGet().profileRecord.accountStatus))
    }

    companion object {
        // Logs the call before starting the activity; a null intent is ignored.
        @JvmStatic
        fun startActivityLogged(activity: PrivateActivity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/galtetor/app/base/view/PrivateActivity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
