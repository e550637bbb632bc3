/*
 * Mutable counters of media viewer activity, each starting at zero and updated directly by
 * callers.
 */
package unnamed

data class MediaViewerStats(
    var photoSwipeCount: Int = 0,
    var videoSwipeCount: Int = 0,
    var favoriteSwipeCount: Int = 0,
    var totalSwipeCount: Int = 0,
    var videoPlayCount: Int = 0,
    var totalNotReady: Int = 0,
    var totalNeverDisplayed: Int = 0,
    var unownedViewCount: Int = 0,
    var commentedViewCount: Int = 0
)
