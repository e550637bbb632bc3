/*
 * Album card offering an upgrade to basic accounts whose primary manifest has reached the sync
 * quota. shouldShow reads the account manifest and the record count by blocking, and createView
 * records the experiment exposure. The primary action opens the upsell screen with the current
 * account tier.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.WorkerThread
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.monetization.upsell.UpsellActivity
import io.reactivex.Single

/**
 * Upsell card shown to basic accounts that have reached their quota.
 */
class QuotaUpsell(
    private val accountManifest: Single<AccountManager2> = App.accountStore.manifestStore().manifestSingle()
) : ActionCard() {
    /**
     * Blocks on the account manifest and the primary manifest, so it must run off the main thread,
     * as the annotation states.
     */
    @WorkerThread override fun shouldShow(context: Context, location: AlbumHint.Location): Boolean {
        if (PrivateCloudNagExperiment.isVariant()) {
            return false
        }
        // Hidden when the brand lacks static manifests, at the shared location, for any tier other
        // than BASIC, or when sync is off.
        if (!AppBrand.getBrand().hasStaticManifests() || location == AlbumHint.Location.SHARED || accountManifest.blockingGet().getProfileRecord().accountStatus != AccountTier.BASIC || !accountManifest.blockingGet().getSettingsRecord().isSyncEnabled) return false
        val limit = accountManifest.blockingGet().getProfileRecord().basicSyncQuota
        // A quota of zero or less means no limit applies, so the card stays hidden.
        if (limit <= 0) return false
        val size = App.session.manifests.getManifestAsync(ManifestId.PRIMARY).blockingGet().recordCount
        // Shown once the count reaches the quota: with a quota of 100, 100 records show the card
        // and 99 do not.
        return size >= limit
    }

    override fun createView(activity: PrivateActivity, parent: ViewGroup, listener: AlbumHint.Listener?): View {
        // Exposure is recorded only when the card's view is built, not when shouldShow returns
        // true.
        PrivateCloudNagExperiment.recordExposure()
        return super.createView(activity, parent, listener)
    }

    override val id: String get() {
        return "quota"
    }

    override val priority: Int get() {
        return 1
    }

    override val titleRes: Int get() {
        return ResourceIds.title
    }

    override val subtitleRes: Int get() {
        return ResourceIds.subtitle
    }

    override val buttonTextRes: Int get() {
        return ResourceIds.buttonText
    }

    override val iconRes: Int get() {
        return DrawableIds.icon
    }

    override fun onPrimaryAction(activity: PrivateActivity, view: View, listener: AlbumHint.Listener?) {
        super.onPrimaryAction(activity, view, listener)
        // Opens the upsell screen with "album_hint" as the source and the account tier read at tap
        // time.
        activity.startActivity(UpsellActivity.createSoftIntent(activity, "album_hint", accountManifest.blockingGet().getProfileRecord().accountStatus))
    }
}
