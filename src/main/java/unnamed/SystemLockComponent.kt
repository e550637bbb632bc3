package unnamed

/** Keeps the screen awake while a viewer page plays or loads, until the work completes. */
interface SystemLockComponent {
    fun keepScreenOn()

    fun onComplete()
}
