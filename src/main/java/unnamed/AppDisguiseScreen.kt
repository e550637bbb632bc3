package unnamed

/** The app disguise settings screen. */
data object AppDisguiseScreen : ScreenState()
