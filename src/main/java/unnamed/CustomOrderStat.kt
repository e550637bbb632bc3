/*
 * Holds three order counts: albums, unshared files and shared files.
 */
package unnamed

data class CustomOrderStat(val albumOrderCount: Int,
                           val unsharedFileOrderCount: Int,
                           val sharedFileOrderCount: Int)
