/*
 * Declares analytics calls: events with optional properties, login outcomes with optional error
 * details, and counter increments.
 */
package unnamed

interface AnalyticsTracker3 {

    fun trackEvent(event: AnalyticsEvent, vararg props: Pair<String, Any?>)

    fun trackLogin(
        successful: Boolean = true,
        errorCode: Int? = null,
        errorClass: String? = null,
        errorMessage: String? = null
    )

    fun incrementUserProperty(property: String, increment: Int = 1)
}
