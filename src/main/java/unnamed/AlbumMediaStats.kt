/*
 * Immutable pair of a backed-up count and a local count, compared by value.
 */
package unnamed

data class AlbumMediaStats(val backedUpCount: Int, val localCount: Int)
