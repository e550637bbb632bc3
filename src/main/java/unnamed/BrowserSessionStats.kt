package unnamed

import android.os.SystemClock

/** What one visit to the browser did, sent as the session summary; time is counted in seconds since it was created. */
class BrowserSessionStats {
    private val startedAt = SystemClock.elapsedRealtime()
    var tabsOpen = 0
    var pagesVisited = 0
    var usedBookmarks = false
    var usedHistory = false
    var refreshCount = 0
    var videoFullscreen = false
    var landscapeRotation = false

    val timeInBrowser: Long get() = (SystemClock.elapsedRealtime() - startedAt) / 1000
}
