package unnamed

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails

/**
 * A Play product as BillingManager hands it out: its id is the plan id purchases are matched
 * by, its one-time price is the billing state, and its base plans and offers are the
 * subscription details.
 */
@JvmInline
value class GoogleProduct(override val productDetails: ProductDetails) : SubscriptionSource {
    override val isSubscribed: Boolean
        get() = productDetails.productType == BillingClient.ProductType.SUBS

    override val planId: String
        get() = productDetails.productId

    override val billingState: BillingState?
        get() = productDetails.oneTimePurchaseOfferDetails?.let { GoogleBillingCashOneTimeOffering(it) }

    override fun getSubscriptionDetails(planId: String, offerId: String?): SubscriptionDetails? =
        productDetails.subscriptionOfferDetails
            ?.firstOrNull { it.basePlanId == planId && it.offerId == offerId }
            ?.let { GoogleBillingCashSubscriptionOffering(it) }
}

/** The product of a plan in the paywall's list. */
typealias PlaceholderPlan = SubscriptionSource
