/*
 * An immutable record that pairs an event name with its collectors and three flags.
 */
package unnamed

data class AnalyticsEvent(
    val eventName: String,
    val collectors: List<AnalyticsProvider>,
    val isSwitchboardControlled: Boolean,
    val isNumericalMetric: Boolean,
    val isShowToast: Boolean
)
