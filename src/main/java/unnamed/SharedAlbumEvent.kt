package unnamed

/**
 * Event carrying the shared [Album]
 */
data class SharedAlbumEvent(val album: Album2)
