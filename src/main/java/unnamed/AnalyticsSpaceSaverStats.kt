/*
 * Holds two byte counts: bytes already saved and bytes that could be saved.
 */
package unnamed

data class AnalyticsSpaceSaverStats(
    val bytesSaved: Long,
    val potentialBytesSaved: Long
)
