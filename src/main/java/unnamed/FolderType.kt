/*
 * Fixed catalog of folder kinds, each pairing a string key and a stable id with the Android
 * resources used to draw it: title, empty-state text, badge, scrim color and icon. The companion
 * builds two lookup tables once, on first use of the companion, so a stored id or key can be
 * turned back into a constant; unknown strings return null.
 */
package unnamed

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

enum class FolderType(
    val key: String,
    val id: String,
    @StringRes val title: Int,
    @StringRes val emptyText: Int,
    @DrawableRes val badge: Int,
    @ColorRes val scrimColor: Int,
    @DrawableRes val icon: Int
) {
    /**
     * MAIN and SECONDARY_MAIN share every resource and differ only in key and id, as do TRASH and
     * SECONDARY_TRASH, so a lookup by key or id still yields exactly one constant.
     */
    MAIN(".main_folder", "4fa0c7e3-a91e-43de-9cc7-7d8d6cd8f14f", R.string.media_all_folder, R.string.media_album_empty, R.drawable.ic_browse_bottom, R.color.gray2, R.drawable.ic_folder),
    SECONDARY_MAIN(".secondary_main_folder", "00001", R.string.media_all_folder, R.string.media_album_empty, R.drawable.ic_browse_bottom, R.color.gray2, R.drawable.ic_folder),
    DOCUMENTS("documents", "3530a82a-2f4a-49b7-a3d3-6ab394a28b59", R.string.media_documents_folder, R.string.media_album_empty_document, R.drawable.ic_document, R.color.blue2, R.drawable.ic_folder_document),
    CARDS("cards", "7fb92f06-cba6-4ca2-9b29-c291268a1447", R.string.media_cards_folder, R.string.media_album_empty_cards, R.drawable.ic_cards, R.color.pink, R.drawable.ic_folder_cards),
    HEALTH("health", "1b23db9d-ddc8-45fd-a01b-4f5823fa4e96", R.string.media_health_folder, R.string.media_album_empty_health, R.drawable.ic_health, R.color.red, R.drawable.ic_folder_health),
    TRASH(".trash", "2ed5bb83-3f7a-42c8-acc2-dfcb0385a493", R.string.media_trash_folder, R.string.media_album_empty_trash, R.drawable.ic_trash, R.color.gray_blue_3, R.drawable.ic_folder_trash),
    SECONDARY_TRASH(".secondary_trash", "00002", R.string.media_trash_folder, R.string.media_album_empty_trash, R.drawable.ic_trash, R.color.gray_blue_3, R.drawable.ic_folder_trash),
    RECEIPTS("receipts", "3a525b4f-0d08-45fa-b88d-b6648bf5a451", R.string.media_receipts_folder, R.string.media_album_empty_receipts, R.drawable.ic_receipts, R.color.blue2, R.drawable.ic_folder_receipt),
    FINANCIAL("financial", "2ef986c8-1c84-11e6-9bce-ebfb659523bb", R.string.media_financial_folder, R.string.media_album_empty_finance, R.drawable.ic_finances, R.color.green_light_3, R.drawable.ic_folder_financial),
    SIGNIFICANT_OTHER("person", "40cb6156-1c6f-11e6-9428-9f10356e30e2", R.string.media_person_folder, R.string.media_album_empty_person, R.drawable.ic_health, R.color.purple_2, R.drawable.ic_folder_person),
    VIDEOS("videos", "202c72b4-1c6f-11e6-a98d-037bfb7ecdab", R.string.media_videos_folder, R.string.media_album_empty_videos, R.drawable.ic_video, R.color.navy_2, R.drawable.ic_folder_media),
    BROWSER("browser", "ec508ac9-9816-4330-9334-759a9a654e25", R.string.media_browser_folder, R.string.private_browser_empty_title, R.drawable.ic_browser, R.color.gray2, R.drawable.ic_folder),
    UNLISTED("unlisted", "17379454-dd10-11e8-9f8b-f2801f1b9fd1", R.string.media_unlisted_folder, R.string.export_photos_button, R.drawable.ic_export, R.color.gray2, R.drawable.ic_folder);

    companion object {
        /**
         * Both maps are sized to the constant count, and every key and every id listed is
         * distinct, so no entry overwrites another; if a duplicate were added, the constant
         * declared last would win.
         */
        private val typesById = HashMap<String, FolderType>(FolderType.values().size)
        private val typesByKey = HashMap<String, FolderType>(FolderType.values().size)

        /**
         * The companion initializer runs after all enum constants exist, so values() is fully
         * populated here.
         */
        init {
            for (folderType in FolderType.values()) {
                typesById[folderType.id] = folderType
                typesByKey[folderType.key] = folderType
            }
        }

        /**
         * Exact, case-sensitive match on id, e.g. "00002" gives SECONDARY_TRASH, and any unmatched
         * string gives null.
         */
        @JvmStatic
        fun fromId(id: String): FolderType? = typesById[id]

        /**
         * Matches the key exactly, leading dot included, so "trash" gives null while ".trash"
         * gives TRASH.
         */
        @JvmStatic
        fun fromKey(key: String): FolderType? = typesByKey[key]
    }
}
