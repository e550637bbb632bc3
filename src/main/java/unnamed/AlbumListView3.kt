/*
 * View contract for showing a list of album items and closing itself.
 */
package unnamed

interface AlbumListView3 : BaseView3 {
    fun showAlbums(albums: List<AlbumItem2>)
    fun close()
}
