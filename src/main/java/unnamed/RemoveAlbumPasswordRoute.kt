/*
 * Route value wrapping one album, printed with a fixed label by toString.
 */
package unnamed

data class RemoveAlbumPasswordRoute(val album: Album2) : BaseViewModel() {
    override fun toString(): String = "PvScreenAlbumRemovePassword(album=$album)"
}
