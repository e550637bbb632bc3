package unnamed

/**
 * basicProviders leaves out APPS_FLYER. fullProviders is the same list with it added.
 */
val basicProviders = listOf(AnalyticsProvider.AMPLITUDE, AnalyticsProvider.FIREBASE)
val fullProviders = listOf(AnalyticsProvider.AMPLITUDE, AnalyticsProvider.APPS_FLYER, AnalyticsProvider.FIREBASE)

/**
 * The collectors an event goes to unless it names its own: Amplitude alone.
 */
fun defaultCollectors() = listOf(AnalyticsProvider.AMPLITUDE)
