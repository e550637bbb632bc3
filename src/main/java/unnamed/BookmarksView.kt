/*
 * Declares a view that can show a bookmark list and close.
 */
package unnamed

interface BookmarksView : BaseView2  {
    fun showBookmarks(bookmarks: List<BrowserBookmarkItem>)
    fun close()
}
