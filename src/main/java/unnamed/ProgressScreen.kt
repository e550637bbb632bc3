package unnamed

/**
 * A progress dialog over the current screen.
 */
data object ProgressScreen : ScreenState()
