/*
 * Screen contract for premium benefits. It lets a presenter toggle loading, visibility and enabled
 * state, set the headline, subhead, image and a plural days-left text, and show a product with
 * optional details, benefits and FAQs.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

interface PremiumBenefitsView : PurchaseView {
    fun close()
    fun setLoading2(status: Boolean)
    fun setVisible(visible: Boolean)

    fun setHeadlineRes(@StringRes headline: Int)
    fun setSubhead(subhead: String)
    fun setImageRes(@DrawableRes image: Int)
    fun setEnabled3(status: Boolean)
    fun showSubheadRes(@StringRes subhead: Int)
    fun showDaysLeft(@PluralsRes string: Int, days: Int)
    fun showProduct(product: SubscriptionSource, details: ProductDetails2?)

    fun addBenefit(benefit: UpsellFeature)
    fun showFaqs(faqs: List<FaqItem>)
}
