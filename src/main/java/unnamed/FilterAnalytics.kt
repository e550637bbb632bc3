/*
 * Groups the events for a filter's reset, toggle-on and toggle-off actions with properties shared
 * by all three.
 */
package unnamed

data class FilterAnalytics(
  val reset: AnalyticsEvent,
  val toggleOn: AnalyticsEvent,
  val toggleOff: AnalyticsEvent,
  val properties: Map<String, *>,
) {
  override fun toString(): String =
    "PvFilterAnalytics(reset=$reset, toggleOn=$toggleOn, toggleOff=$toggleOff, properties=$properties)"
}
