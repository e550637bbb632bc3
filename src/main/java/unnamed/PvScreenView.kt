/*
 * View contract for showing albums, opening an album's unlock, and confirming an unlock through a
 * callback.
 */
package unnamed

interface PvScreenView : BaseView3 {
    fun showUnlockAlbum(album: Album2)
    fun showAlbums(albums: List<AlbumItem2>)
    fun confirmUnlock(onConfirm: () -> Unit)
}
