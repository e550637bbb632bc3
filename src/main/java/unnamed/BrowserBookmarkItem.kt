/*
 * Pairs a bookmark with an optional favicon file and gives the pair value equality, hashing and a
 * readable toString over both fields.
 */
package unnamed

import java.io.File

class PvBrowserBookmarkItem(
    val bookmark: Bookmark,
    val faviconFile: File?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PvBrowserBookmarkItem) return false
        if (bookmark != other.bookmark) return false
        if (faviconFile != other.faviconFile) return false
        return true
    }

    override fun hashCode(): Int {
        var h = bookmark.hashCode()
        // Folds the favicon hash in with the usual multiplier of 31; a null favicon adds 0, so
        // items that are equal also hash equally.
        h = 31 * h + (faviconFile?.hashCode() ?: 0)
        return h
    }

    override fun toString(): String {
        return "PvBrowserBookmarkItem(bookmark=$bookmark, faviconFile=$faviconFile)"
    }

}

/** The bookmark row under the name the bookmarks list gives it. */
typealias BrowserBookmarkItem = PvBrowserBookmarkItem
