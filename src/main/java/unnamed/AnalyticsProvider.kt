package unnamed

/** The analytics providers the app reports to; each collector is one of them. */
enum class AnalyticsProvider { AMPLITUDE, APPS_FLYER, FIREBASE }
