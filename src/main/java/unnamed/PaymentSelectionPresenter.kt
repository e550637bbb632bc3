/*
 * Drives a DowngradeView on top of PurchasePresenter, passing the fixed variant "legacy" and
 * taking its defaults from App.accountStore and App.appConfig. subscribeToItems streams product
 * pairs from the billing manager into the view and registers that subscription in the shared
 * disposables. onError lets the parent handle the failure first and then requests the products
 * again. Choosing a benefit first records a locked-feature event under the benefit's trackKey and
 * then adds the benefit to the view.
 */
package unnamed

import android.app.Activity
import com.galtetor.app.App
import io.reactivex.Single

open class PaymentSelectionPresenter(activity: Activity,
                                private val view: DowngradeView,
                                source: String,
                                events: SubscriptionEvents,
                                paymentManager: PurchaseVerifier = App.accountStore.purchaseVerifier(),
                                cash: BillingManager = App.accountStore.billingManager(),
                                accountManifestSingle: Single<AccountManager2> = App.accountStore.accountManifests.manifestV2Single(),
                                analytics: Analytics2 = App.appConfig,
                                lifetimeAppOpenCount: Int = ActivityUtils.getAppLifetimeOpenCount(activity),
                                productConfiguration: ProductConfiguration) :
        PurchasePresenter(activity, view, source, "legacy", events, paymentManager, cash, accountManifestSingle, analytics, lifetimeAppOpenCount, productConfiguration) {

    open fun subscribeToItems() {
        cash.getSubscriptionProducts()
                .subscribeObservableNextTracked(disposables) {
                    // Each emission is a pair, and its two parts go to showProduct unchanged.
                    view.showProduct(it.first, it.second)
                }
    }

    override fun onError() {
        super.onError()
        subscribeToItems()
    }

    open fun dismissView() {
        view.close()
    }

    open fun onBenefitSelected(benefit: UpsellFeature) {
        trackFeatureLocked(benefit.trackKey)
        view.addBenefit(benefit)
    }
}
