/*
 * Holds three process-wide mode switches that start false and can be reassigned from anywhere.
 */
package unnamed

object FeatureFlags3 {
    var proMode: Boolean = false
    var testMode: Boolean = false
    var debugMode: Boolean = false
}
