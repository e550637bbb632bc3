/*
 * Three analytics answers, each carrying the string it reports through a default value a caller
 * may override.
 */
package unnamed

sealed class AnalyticsValue(val analyticsString: String) {
  data class Unknown(val value: String = "UNKNOWN"): AnalyticsValue(value)
  data class ExplicitYes(val value: String = "EXPLICIT_YES"): AnalyticsValue(value)
  data class ExplicitNo(val value: String = "EXPLICIT_NO"): AnalyticsValue(value)
}
