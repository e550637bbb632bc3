/*
 * Presenter for a downgrade purchase screen, built on BasePurchaseScreen. It fills in the
 * downgrade headline, subhead and illustration after the base subscribes to items. It tracks the
 * downgrade event before closing. It adds usage stats from the DowngradeManager to the base
 * screen's props. The props path loads the base map, copies it into a mutable map, waits for three
 * manager Singles, and writes their results into that copy.
 */
package unnamed

import android.app.Activity
import com.galtetor.app.App
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles

open class BrowserStatsPresenter(activity: Activity,
                                 view: DowngradeView,
                                 events: SubscriptionEvents,
                                 source: String,
                                 private val downgradeManager: DowngradeManager,
                                 paymentManager: PurchaseVerifier = App.accountStore.purchaseVerifier(),
                                 lifetimeAppOpenCount: Int = ActivityUtils.getAppLifetimeOpenCount(activity),
                                 accountManifestSingle: Single<AccountManager2> = App.accountStore.accountManifestRepository.manifestSingle(),
                                 analytics: Analytics2 = App.appConfig,
                                 productConfiguration: ProductConfiguration = App.accountStore.offerConfigManager())
    : BasePurchaseScreen(activity, view, source, events, paymentManager, accountManifestSingle = accountManifestSingle, analytics = analytics, lifetimeAppOpenCount = lifetimeAppOpenCount, productConfiguration = productConfiguration) {

    /**
     * Keeps the constructor's view typed as DowngradeView so the downgrade setters and close() can
     * be reached.
     */
    private val downgradeView: DowngradeView = view

    override fun subscribeToItems() {
        // The base setup runs first, then the downgrade copy and image are applied on top of it.
        super.subscribeToItems()
        downgradeView.setHeadlineRes(StringRes2.downgrade_headline)
        downgradeView.showSubheadRes(StringRes2.downgrade_subhead)
        downgradeView.setImageRes(R.drawable.downgrade_illustration)
    }

    override fun dismissView() {
        // The event is recorded before the view closes.
        track(events.downgradeEvent)
        downgradeView.close()
    }

    override fun loadProps(): Single<Map<String, Any>> {
        // toMutableMap builds a new map, so the base map itself is never written to.
        return super.loadProps().flatMap { zipUsageStats(it.toMutableMap()) }
    }

    private fun zipUsageStats(map: MutableMap<String, Any>): Single<MutableMap<String, Any>> {
        // zip emits only after all three Singles succeed. An error from any one of them fails the
        // props load.
        return Singles.zip(downgradeManager.spaceSavedStream, downgradeManager.backedUpCount, downgradeManager.savedItemCount) { t1, t2, t3 ->
            map["type"] = if (t1 > 0) "dl-wait" else "normal"
            // This is read synchronously when the zip fires, not taken from a stream.
            map["spacesaver_enabled"] = downgradeManager.isSpaceSaverEnabled
            map["spacesaved_items"] = t3
            map["synced_items"] = t2
            map
        }
    }
}
