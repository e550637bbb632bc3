package unnamed

/** The home screen prompt for a pending feature announcement; one instance, ranked 16. */
data object MarketingPrompt : Prioritized(16)
