/*
 * Screen state holding the Album2 it applies to; equality compares that album.
 */
package unnamed

data class PvScreenAlbumSetPassword(val album: Album2) : ScreenState()
