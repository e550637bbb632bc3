package unnamed

/** Whether the rewrite main screen has been shown in this process (set once it is unlocked). */
object MainScreenState {
    @Volatile
    var isShown: Boolean = false
        private set

    fun setShown(shown: Boolean) {
        isShown = shown
    }
}
