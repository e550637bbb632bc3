package unnamed

/**
 * The analytics services an event can go to; each collector (AnalyticsTracker2) names one as its id.
 */
enum class AnalyticsProvider {
    AMPLITUDE,
    APPS_FLYER,
    FIREBASE
}
