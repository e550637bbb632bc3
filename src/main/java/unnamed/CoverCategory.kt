/*
 * Fixed set of cover categories, each pairing a string key with a drawable resource and a color
 * resource. fromCoverIcon maps a stored key back to its category.
 */
package unnamed

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

enum class CoverCategory(
    val key: String,
    @DrawableRes
    val drawable: Int,
    @ColorRes
    val color: Int
) {
    DOCUMENTS(
        key = "documents",
        drawable = DrawableIds.coverDocuments,
        color = ColorRes2.coverDocuments
    ),
    CARDS(
        key = "cards",
        drawable = DrawableIds.coverCards,
        color = ColorRes2.coverDocuments
    ),
    GIFTS(
        key = "gifts",
        drawable = DrawableIds.coverGifts,
        color = ColorRes2.coverGifts
    ),
    HEALTH(
        key = "health",
        drawable = DrawableIds.coverHealth,
        color = ColorRes2.coverHealth
    ),
    PERSON(
        key = "person",
        drawable = DrawableIds.coverPerson,
        color = ColorRes2.coverPerson
    ),
    PHOTOS(
        key = "photos",
        drawable = DrawableIds.coverPhotos,
        color = ColorRes2.coverPhotos
    ),
    RECEIPTS(
        key = "receipts",
        drawable = DrawableIds.coverReceipts,
        color = ColorRes2.coverReceipts
    ),
    VIDEOS(
        key = "videos",
        drawable = DrawableIds.coverVideos,
        color = ColorRes2.coverReceipts
    ),
    FINANCIAL(
        key = "financial",
        drawable = DrawableIds.coverFinancial,
        color = ColorRes2.coverFinancial
    );

    companion object {
        /**
         * Matching is exact and case-sensitive. For example, "gifts" gives GIFTS, while "Gifts" or
         * "pets" falls back to PHOTOS instead of failing.
         */
        fun fromCoverIcon(coverIcon: String): CoverCategory {
            return values().firstOrNull { it.key == coverIcon } ?: PHOTOS
        }
    }
}
