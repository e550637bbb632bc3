/*
 * Exposes read-only subscription status, plan and billing details, plus a detail lookup by plan
 * and optional offer that can return null.
 */
package unnamed

import com.android.billingclient.api.ProductDetails

interface SubscriptionSource {
    val isSubscribed: Boolean
    val planId: String
    val productDetails: ProductDetails?
    val billingState: BillingState?
    fun getSubscriptionDetails(planId: String, offerId: String? = null): SubscriptionDetails?
}
