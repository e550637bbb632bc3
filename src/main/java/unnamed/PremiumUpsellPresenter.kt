/*
 * Extends the base purchase screen with an upsell view. After the base subscription work runs, it
 * sets fixed headline, subhead and image resources and disables the view through setEnabled3. It
 * shows a days-left count only when the premium status reports it is low on remaining time.
 */
package unnamed

import android.app.Activity
import com.galtetor.app.App
import io.reactivex.Single

class PremiumUpsellPresenter(
		activity: Activity,
		view: DowngradeView,
		source: String,
		premiumStatus: PremiumStatus,
		paymentManager: PurchaseVerifier = App.accountStore.purchaseVerifier(),
		lifetimeAppOpenCount: Int = ActivityUtils.getAppLifetimeOpenCount(activity),
		cash: BillingManager = App.accountStore.billingManager(),
		accountManifestSingle: Single<AccountManager2> = App.accountStore.accountManifests().current(),
		analytics: Analytics2 = App.appConfig,
		productConfiguration: ProductConfiguration = App.accountStore.offerConfigManager()
) : BasePurchaseScreen(
		activity,
		view,
		source,
		highContrastScheme,
		paymentManager,
		cash,
		accountManifestSingle,
		analytics,
		lifetimeAppOpenCount,
		productConfiguration
) {
	private val premiumStatus = premiumStatus
	private val downgradeView = view

	override fun subscribeToItems() {
		super.subscribeToItems()

		downgradeView.setHeadlineRes(StringRes2.upsell_headline)

		downgradeView.showSubheadRes(StringRes2.upsell_subhead)

		downgradeView.setImageRes(MenuIcons.upsell_image)

		downgradeView.setEnabled3(false)

		// The one flag drives both the loading state and the visibility, so the two always match.
		val loading = premiumStatus.isLowOnRemaining
		downgradeView.setLoading2(loading)

		downgradeView.setVisible(loading)
		if (loading) {
			// A null day count becomes 0 and a negative one is clamped to 0. For example, -3 shows
			// as 0 and 5 shows as 5.
			val days = premiumStatus.remainingDays
					?: 0
			val daysRemaining = Math.max(0, days)
			downgradeView.showDaysLeft(MediaTypeIcons.days_left, daysRemaining)
		}
	}
}
