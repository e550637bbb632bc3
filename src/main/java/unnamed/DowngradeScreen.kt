package unnamed

/**
 * The downgrade screen; source names where it was opened from.
 */
data class DowngradeScreen(val source: String) : ScreenState()
