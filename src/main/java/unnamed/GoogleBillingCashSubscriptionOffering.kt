/*
 * Adapts one Google Play Billing subscription offer to the ProductDetails2 interface and works out
 * every price field again on each read. Three private helpers scan the offer's pricing phases. The
 * last phase is the recurring price, the first zero-price phase is the free trial, and the first
 * paid phase that is cheaper than the recurring one is the discount. Totals multiply a phase price
 * by the installment commitment count.
 */
package unnamed

import com.android.billingclient.api.ProductDetails

@JvmInline
value class GoogleBillingCashSubscriptionOffering(
    val subscriptionOfferDetails: ProductDetails.SubscriptionOfferDetails,
) : ProductDetails2 {

    override val token: String
        get() = subscriptionOfferDetails.offerToken

    /**
     * Offers without an installment plan count as one cycle, so their totals equal the
     * single-cycle price.
     */
    override val billingCycleCount: Int
        get() = subscriptionOfferDetails.installmentPlanDetails?.installmentPlanCommitmentPaymentsCount ?: 1
    /**
     * Percent saved against the recurring price: a 2,500,000-micro discount against 10,000,000
     * gives (1 - 0.25) * 100 = 75.
     */
    override val discountPercent: Float?
        get() = discountPhase()?.let { phase ->
            (1f - phase.priceAmountMicros.toFloat() / recurringPhase().priceAmountMicros) * 100
        }
    override val formattedDiscountPrice: String?
        get() = discountPhase()?.let { phase ->
            PriceFormatter.formatPrice(phase.priceAmountMicros, phase.priceCurrencyCode)
        }
    override val discountPriceAmountMicros: Long?
        get() = discountPhase()?.priceAmountMicros
    override val discountBillingPeriod: String?
        get() = discountPhase()?.billingPeriod
    /**
     * Discounted total over all committed payments: 12 installments at 1,000,000 micros are
     * formatted from 12,000,000.
     */
    override val formattedDiscountTotal: String?
        get() = discountPhase()?.let { phase ->
            PriceFormatter.formatPrice(phase.priceAmountMicros * billingCycleCount, phase.priceCurrencyCode)
        }

    override val billingPeriod: String
        get() = recurringPhase().billingPeriod
    override val currencyCode: String
        get() = recurringPhase().priceCurrencyCode
    override val priceAmountMicros: Long
        get() = recurringPhase().priceAmountMicros
    override val formattedPrice: String
        get() = PriceFormatter.formatPrice(
            recurringPhase().priceAmountMicros,
            recurringPhase().priceCurrencyCode,
        )

    override val freeTrialPeriod: String?
        get() = freePhase()?.billingPeriod
    /**
     * Unlike formattedPrice, this multiplies the recurring price by the commitment count.
     */
    override val fullPrice: String
        get() = PriceFormatter.formatPrice(
            recurringPhase().priceAmountMicros * billingCycleCount,
            recurringPhase().priceCurrencyCode,
        )

    override val basePlanId: String
        get() = subscriptionOfferDetails.basePlanId

    override val offerId: String?
        get() = subscriptionOfferDetails.offerId

    // The last pricing phase holds the regular recurring price.
    private fun recurringPhase(): ProductDetails.PricingPhase =
        subscriptionOfferDetails.pricingPhases.pricingPhaseList.last()

    // First paid phase that is cheaper than the recurring price.
    private fun discountPhase(): ProductDetails.PricingPhase? =
        subscriptionOfferDetails.pricingPhases.pricingPhaseList.firstOrNull { pricingPhase ->
            pricingPhase.priceAmountMicros > 0
                    && pricingPhase.priceAmountMicros < recurringPhase().priceAmountMicros
        }

    // First phase that costs nothing.
    private fun freePhase(): ProductDetails.PricingPhase? =
        subscriptionOfferDetails.pricingPhases.pricingPhaseList.find { it.priceAmountMicros == 0L }
}
