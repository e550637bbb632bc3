package unnamed

/** Whether automatic imports wait; the legacy home lifts the pause a while after it opens. */
object AutoImportState {
    @Volatile
    var isPaused: Boolean = true
        private set

    fun setPaused(paused: Boolean) {
        isPaused = paused
    }
}
