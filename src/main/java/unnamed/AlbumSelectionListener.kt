/*
 * Callback that receives the album the user picked.
 */
package unnamed

interface AlbumSelectionListener {
    fun onAlbumSelected(album: Album)
}
