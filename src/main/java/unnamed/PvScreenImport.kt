/*
 * Screen state for importing, carrying the id of the target album.
 */
package unnamed

data class PvScreenImport(val targetAlbumId: String): PvScreenState()
