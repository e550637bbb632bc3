/*
 * Holds mutable counters and flags for a session and reports seconds since construction.
 */
package unnamed

class SessionState {
    private val startTimeMillis = System.currentTimeMillis()

    var counter = 0
    var started = false
    var shown = false
    var attempts = 0
    var cancelled = false
    var finished = false
    var steps = 0

    /**
     * Integer division truncates, so 2999 ms reads as 2.
     */
    val elapsedSeconds: Long
        get() = (System.currentTimeMillis() - startTimeMillis) / 1000L
}
