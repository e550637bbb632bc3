package unnamed

import com.android.billingclient.api.ProductDetails

/**
 * The products BillingManager hands out when a debug build turns fake data on: each configured id
 * as a product without Play details, so the paywall can show it while no purchase can start.
 */
object SubscriptionPlans {
    fun findPlan(productId: String, configuration: OfferConfigManager): SubscriptionSource = object : SubscriptionSource {
        override val isSubscribed: Boolean = productId != configuration.lifetimeProduct
        override val planId: String = productId
        override val productDetails: ProductDetails? = null
        override val billingState: BillingState? = null
        override fun getSubscriptionDetails(planId: String, offerId: String?): SubscriptionDetails? = null
    }
}
