/*
 * Declares the calls an album screen takes: toggling actions, listing items, counts, closing.
 */
package unnamed

interface AlbumView: BaseView2 {
    fun setActionsEnabled(isEnabled: Boolean)
    fun fetchTitle(onDone: (String) -> Unit)
    fun showAlbumItems(albumItems: List<AlbumItem2>)
    fun close()
    fun hideProgress()
    fun setItemCount(count: Int)
}
