package unnamed

/**
 * The downgrade flow's analytics events: the subscription events plus the event sent when the
 * user cancels the downgrade.
 */
class DowngradeEvents(
    buyEvent: AnalyticsEvent,
    viewEvent: AnalyticsEvent,
    downgradeEvent: AnalyticsEvent,
    val cancelEvent: AnalyticsEvent
) : SubscriptionEvents(buyEvent, viewEvent, downgradeEvent)
