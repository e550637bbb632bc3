package unnamed

/**
 * The switchboard override screen (debug builds).
 */
data object ScreenRoute : ScreenState()
