/*
 * Holds one offer's product, plan and offer ids, its time window and display settings, and answers
 * timing questions against the time a TimeKeeper reports.
 */
package unnamed

data class OfferConfig(
    val key: String,
	val productId: String,
	val basePlanId: String,
	val offerId: String,
	val startTimeMs: Long,
	val endTimeMs: Long,
    val savingsRoundingType: String,
    val emoji1: Int,
    val emoji1Style: String,
    val emoji2: Int,
    val emoji2Style: String,
) {
    companion object {
        // One day in milliseconds
        private const val OFFER_ENDS_SOON_MS = 86_400_000L
        // Seven days in milliseconds
        private const val OFFER_ENDS_SOON_7_DAYS_MS = 604_800_000L
    }

    /**
     * The window is half-open: startTimeMs counts as active, endTimeMs does not.
     */
    fun isActive(timeKeeper: TimeKeeper): Boolean {
        val now = timeKeeper.now()
        return startTimeMs <= now && now < endTimeMs
    }

    fun isEndingSoon(timeKeeper: TimeKeeper): Boolean {
        val now = timeKeeper.now()
        // With endTimeMs 1,000,000,000 this turns true once now passes 913,600,000; startTimeMs is
        // not checked, and the result stays true after the offer ends.
        return now > (endTimeMs - OFFER_ENDS_SOON_MS)
    }

    fun isEndingWithinWeek(timeKeeper: TimeKeeper): Boolean {
        val now = timeKeeper.now()
        return now > (endTimeMs - OFFER_ENDS_SOON_7_DAYS_MS)
    }
}
