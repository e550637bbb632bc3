/*
 * Callback contract reporting either a dismissal or the selected Album2.
 */
package unnamed

interface AlbumListener {
    fun onDismiss()
    fun onAlbumSelected(album: Album2)
}
