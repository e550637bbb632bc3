package unnamed

/** One analytics provider as the dispatcher sees it (see AnalyticsTracker2). */
typealias AnalyticsCollector = AnalyticsTracker2
