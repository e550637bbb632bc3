package unnamed

/**
 * The account settings screen.
 */
data object SettingsAccountScreen : ScreenState()
