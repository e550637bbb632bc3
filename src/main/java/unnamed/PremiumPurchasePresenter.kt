/*
 * Sets up the premium benefits screen once the base class has subscribed to items. It calls
 * setEnabled3(false), picks the image and headline from the remaining days, and makes the screen
 * visible with loading on. It then lists two FAQ entries and shows the day count.
 */
package unnamed

import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity

class PremiumPurchasePresenter(
    activity: PrivateActivity,
    private val view: PremiumBenefitsView,
    source: String,
    private val premiumStatus: UpsellDowngrader,
    productConfiguration: OfferConfigManager = App.accountStore.offerConfigManager()
) : PaymentSelectionPresenter(
    activity,
    view,
    source,
    highContrastScheme,
    productConfiguration = productConfiguration
) {

    override fun subscribeToItems() {
        super.subscribeToItems()
        view.setEnabled3(false)
        // A null day count becomes 0, which takes the 15-or-fewer branch.
        val daysRemaining = premiumStatus.remainingDays ?: 0
        // For example, 15 days picks m1 and Ag, while 16 days picks k1 and t3.
        if (daysRemaining <= 15) {
            view.setImageRes(DrawableIds.m1)
            view.setHeadlineRes(ResourceIds.Ag)
        } else {
            view.setImageRes(DrawableIds.k1)
            view.setHeadlineRes(ResourceIds.t3)
        }
        view.setVisible(true)
        view.setLoading2(true)
        view.showFaqs(
            listOf(
                FaqItem.I_DONT_WANT_PREMIUM,
                FaqItem.WHAT_IS_BASIC
            )
        )
        view.showDaysLeft(PluralRes.k, daysRemaining)
    }
}
