/*
 * Item kinds identified by a string, which toString returns. Factory.fromType maps each known
 * string to its object and returns null for any other string.
 */
package unnamed

abstract class ItemType(open val type: String) {
    override fun toString() = type

    companion object Factory {
        /**
         * Matching is exact and case-sensitive, so "Album" or " file" returns null. ModelType
         * below is only another name for ItemType.
         */
        fun fromType(type: String): ItemType? = when (type) {
            "albumOverride" -> AlbumOverride
            "file" -> FileStorageLocation
            "media" -> MediaItemType
            "album" -> AlbumRoute
            "albumPosition" -> AlbumModelTypeConstants
            "albumOrder" -> AlbumOrder
            "fileOrder" -> FileOrder
            "fileOverride" -> OverrideModelKind
            "fileSync" -> FileSyncTask
            "mediaSync" -> MediaSyncFlag
            "breakIn" -> BreakIn
            "browserHistory" -> BrowserHistoryTab
            "browserTab" -> BrowserTab2
            "browserBookmark" -> BrowserBookmark
            "browserSession" -> BrowserSessionType
            else -> null
        }
    }
}

typealias ModelType = ItemType
