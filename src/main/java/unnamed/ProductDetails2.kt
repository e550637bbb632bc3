package unnamed

/**
 * A subscription base plan or offer with its prices. Periods are ISO 8601 (P1M, P1Y); prices are
 * in micros of currencyCode. The regular phase is the last one; a cheaper paid phase before it
 * is the discount, a free one the trial. billingCycleCount is the number of installment payments
 * (1 without an installment plan), and fullPrice the regular price times that count.
 */
interface ProductDetails2 : Offering {
    override val token: String
    val basePlanId: String
    val offerId: String?
    val billingPeriod: String
    val priceAmountMicros: Long
    val currencyCode: String
    val formattedPrice: String
    val fullPrice: String
    val billingCycleCount: Int
    val discountPercent: Float?
    val discountPriceAmountMicros: Long?
    val formattedDiscountPrice: String?
    val formattedDiscountTotal: String?
    val discountBillingPeriod: String?
    val freeTrialPeriod: String?

    override val name: String get() = formattedPrice
}

/** The subscription offering under the names the screens give it. */
typealias SubscriptionDetails = ProductDetails2
typealias MonthlyDetails = ProductDetails2
typealias DetailedOffering = ProductDetails2
typealias PvPaidProduct = ProductDetails2
