package unnamed

/**
 * The import screen; imported items go to the target album, or to the one the user picks when it is null.
 */
data class ImportScreenArgs(val targetAlbumId: String?) : ScreenState()
