package unnamed

/** What the bookmarks list reports about a row: tapped, opened from its menu, or deleted. */
interface ItemActionListener {
    fun onItemShared(item: BrowserBookmarkItem)
    fun onItemOpened(item: BrowserBookmarkItem)
    fun onItemRemoved(item: BrowserBookmarkItem)
}
