package unnamed

/**
 * Screen state for changing the password of the given album.
 */
data class PvScreenChangeAlbumPassword(val album: Album2) : ScreenState()
