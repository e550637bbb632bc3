package unnamed

/**
 * The import screen for a target album, which may be null.
 */
data class ImportScreenArgs(val targetAlbumId: String?) : ScreenState()
