package unnamed

/**
 * The lock-style settings screen; from names where it was opened from.
 */
data class LockStyleSettingsScreen(val from: String) : ScreenState()
