/*
 * An album hint that nags basic-tier users who have sync enabled once their primary manifest holds
 * at least their sync quota of files. Tapping the hint opens the upsell screen. shouldShow blocks
 * on the account manifest Single and on the manifest repository, which is why it is marked for a
 * worker thread. openUpsell also blocks on that Single to read the account tier. Each time the
 * view is created, a shown event and an experiment exposure are recorded. Each tap records a click
 * before the upsell intent is launched.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.WorkerThread
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.monetization.upsell.UpsellActivity
import com.safedk.android.utils.Logger
import io.reactivex.Single

class QuotaNagItem(
        private val accountManifest: Single<AccountManager2> = App.accountStore.accountManifests().accountManifest()
) : AlbumHint() {

    @WorkerThread
    override fun shouldShow(context: Context, location: Location): Boolean {
        // When PrivateCloudNagExperiment reports the variant, this hint never shows.
        if (PrivateCloudNagExperiment.isVariant()) return false

        if (AppBrand.getBrand().hasStaticManifests()
                && location != Location.SHARED // don't show in shared albums
                && accountManifest.blockingGet().profileRecord.accountStatus2 == AccountTier.BASIC
                && accountManifest.blockingGet().settingsRecord.isSyncEnabled) {
            val threshold = accountManifest.blockingGet().profileRecord.primaryManifestSyncQuota2
            // A quota of zero or less hides the hint; otherwise a quota of 0 would be met by an
            // empty manifest.
            if (threshold <= 0) {
                return false
            }
            // With a quota of 500, a primary manifest of 500 files shows the hint and one of 499
            // files does not.
            if (App.session.manifestRepository().getManifestAsync(ManifestId.PRIMARY).blockingGet().getFileCount() >= threshold) {
                return true
            }
        }
        return false
    }

    override
    fun createView(activity: PrivateActivity, parent: ViewGroup, listener: Listener?): View {
        val view = LayoutInflater.from(parent.context)
                .inflate(LayoutIds.quota_nag_hint, parent, false)
        view.setOnClickListener {
            openUpsell(activity)
        }
        Tracker.instance.trackShown(this)
        PrivateCloudNagExperiment.recordExposure()
        return view
    }

    private fun openUpsell(activity: PrivateActivity) {
        Tracker.instance.trackClicked(this)
        // The soft upsell intent carries the private_cloud_nag location and the account tier read
        // from the manifest at tap time.
        safeStartActivity(activity, UpsellActivity.createSoftIntent(activity, UPSELL_LOCATION, accountManifest.blockingGet().profileRecord.accountStatus2))
    }

    override val priority: Int
        get() = 1

    override val title: String get() {
        return "quota-persistent"
    }

    override val maxShowCount: Int
        get() = 0

    override val isSharedOnly: Boolean
        get() = true

    override val isPersistent: Boolean
        get() = true

    companion object {
        private const val UPSELL_LOCATION = "private_cloud_nag"

        // Logs the launch and starts the activity unless the intent is null
        @JvmStatic
        fun safeStartActivity(activity: PrivateActivity, intent: Intent?) {
            // The log line comes before the null check, so it is written even when no activity is
            // started.
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/galtetor/app/base/view/PrivateActivity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
