/*
 * Pairs a paywall product with its offering and an optional offering to compare against. Trial,
 * intro-price and billing-period answers come from the offering's concrete type.
 */
package unnamed

data class PvPaywallPlan(
    val ordinal: Int,
    val key: String?,
    val product: PlaceholderPlan,
    val offering: Offering,
    var compareOffering: Offering? = null,
) {
    fun hasFreeTrial(): Boolean = (offering as? MonthlyDetails)?.freeTrialPeriod != null
    fun hasIntroductoryPrice(): Boolean = (offering as? MonthlyDetails)?.formattedDiscountPrice != null
    /**
     * Maps the ISO 8601 durations P1Y and P1M; other periods and other offering types give
     * UNKNOWN.
     */
    fun getBillingPeriod(): String {
        return when (offering) {
            is MonthlyDetails -> when (offering.billingPeriod) {
                "P1Y" -> "ANNUAL"
                "P1M" -> "MONTHLY"
                else -> "UNKNOWN"
            }
            is LifetimeDetails -> "LIFETIME"
            else -> "UNKNOWN"
        }
    }

}
