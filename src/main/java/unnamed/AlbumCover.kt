package unnamed

/**
 * Screen state holding one album; equal albums give equal states.
 */
data class PvScreenAlbumCover(val album: Album2) : ScreenState()
