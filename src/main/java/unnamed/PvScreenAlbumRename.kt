/*
 * Screen state that carries one Album2 and is compared by value.
 */
package unnamed

data class PvScreenAlbumRename(val album: Album2) : ScreenState()
