package unnamed

/**
 * Container class to hold the buy, view and downgrade analytics events.
 */
open class SubscriptionEvents(
    val buyEvent: AnalyticsEvent,
    val viewEvent: AnalyticsEvent,
    val downgradeEvent: AnalyticsEvent
)
