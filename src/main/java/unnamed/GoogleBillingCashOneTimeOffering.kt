/*
 * Presents a one-time purchase offer from the billing library as a BillingOffering: the label
 * formats its micros price and currency code, and token is always null.
 */
package unnamed

import com.android.billingclient.api.ProductDetails

@JvmInline
value class GoogleBillingCashOneTimeOffering(
    val oneTimePurchaseOfferDetails: ProductDetails.OneTimePurchaseOfferDetails
) : BillingOffering {
    override val priceLabel: String
        get() = PriceFormatter.formatPrice(
            oneTimePurchaseOfferDetails.priceAmountMicros,
            oneTimePurchaseOfferDetails.priceCurrencyCode
        )
    override val token: String?
        get() = null
}
