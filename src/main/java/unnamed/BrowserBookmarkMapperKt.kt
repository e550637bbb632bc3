/*
 * Maps a stored browser bookmark document to a Bookmark, copying its five fields in order.
 */
package unnamed

import com.galtetor.core.rewrite.browser.db.BrowserBookmarkDocument

fun BrowserBookmarkDocument.toBookmarkItem(): Bookmark {
    return Bookmark(
        id,
        title,
        customName,
        url,
        createdAt
    )
}
