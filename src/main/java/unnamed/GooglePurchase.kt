/*
 * Wraps a billing-library Purchase as a PurchaseReceipt in a value class. Each receipt property
 * reads the wrapped purchase on every access, so it reflects that object's current state rather
 * than a copy.
 */
package unnamed

import com.android.billingclient.api.Purchase

@JvmInline
value class GooglePurchase(
    val purchase: Purchase
) : PurchaseReceipt {

    override val orderId: String
        get() = purchase.products.first()

    override val offerId: String?
        get() = purchase.orderId

    override val isTrial: Boolean
        get() = purchase.isAcknowledged

    override val isAutoRenewing: Boolean
        get() = purchase.products.size == 1

    /**
     * The receipt is the purchase's original JSON text, and the token is its purchase token.
     */
    override val receipt: String
        get() = purchase.originalJson

    override val token: String
        get() = purchase.purchaseToken

    override fun toString(): String {
        return "GoogleBillingCashPurchase(" +
                "purchase=$purchase" +
                ")"
    }
}
