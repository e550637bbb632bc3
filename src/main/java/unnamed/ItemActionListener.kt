/*
 * Callbacks to open, share or remove one browser bookmark item.
 */
package unnamed

interface ItemActionListener {
    fun onItemOpened(item: BrowserBookmarkItem)
    fun onItemShared(item: BrowserBookmarkItem)
    fun onItemRemoved(item: BrowserBookmarkItem)
}
