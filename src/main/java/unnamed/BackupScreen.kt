package unnamed

/** The prompt to leave a shared album. */
data class BackupScreen(val albumId: String) : ScreenState()
