/*
 * Pairs two integer counts: items trimmed and data trimmed.
 */
package unnamed

data class TrimMetrics(
        val itemsTrimmed: Int,
        val dataTrimmed: Int
)
