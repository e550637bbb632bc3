/*
 * A PurchasePresenter fixed to the "legacy" variant. Its collaborators default to the ones held by
 * App.accountStore and App.appConfig, and to the activity's lifetime open count. openUpgradeScreen
 * tracks the learn-more event before telling the view that sync is complete.
 */
package unnamed

import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import io.reactivex.Single

class LegacyPaywallPresenter(
    activity: PrivateActivity,
    view: PaywallView,
    source: String,
    events: SubscriptionEvents,
    paymentManager: PurchaseVerifier = App.accountStore.paymentManager(),
    cash: BillingManager = App.accountStore.billingManager(),
    accountManifestSingle: Single<AccountManager2> = App.accountStore.accountManifestRepository().manifestSingle(),
    analytics: Analytics2 = App.appConfig,
    lifetimeAppOpenCount: Int = AppPreferences2.getAppLifetimeOpenCount(activity)
) : PurchasePresenter(
    activity,
    view,
    source,
    "legacy",
    events,
    paymentManager,
    cash,
    accountManifestSingle,
    analytics,
    lifetimeAppOpenCount
) {

    /**
     * Keeps the view typed as PaywallView so that openUpgradeScreen can call onSyncComplete on it.
     */
    private val paywallView = view

    fun openUpgradeScreen() {
        analytics.track(AnalyticsEvents.valpropLearnMore)
        paywallView.onSyncComplete()
    }
}
