/*
 * Maps stored category keys to icons. Each constant pairs a key, an optional second key that
 * lookups also accept, and a drawable resource, and the companion turns strings back into
 * constants.
 */
package unnamed

import androidx.annotation.DrawableRes

enum class ContentCategory(val key: String, val alternateKey: String?, @DrawableRes val drawable: Int) {
    DOCUMENTS(
        key = "documents",
        alternateKey = null,
        drawable = DrawableIds.P1,
    ),
    CARDS(
        key = "cards",
        alternateKey = null,
        drawable = DrawableIds.N1,
    ),
    GIFTS(
        key = "gifts",
        alternateKey = null,
        drawable = DrawableIds.S1,
    ),
    HEALTH(
        key = "health",
        alternateKey = null,
        drawable = DrawableIds.Q1,
    ),
    PERSON(
        key = "person",
        alternateKey = null,
        drawable = DrawableIds.U1,
    ),
    PHOTOS(
        key = "photos",
        alternateKey = null,
        drawable = DrawableIds.V1,
    ),
    /**
     * Both "receipts" and "flame" resolve to this constant through fromKey.
     */
    RECEIPTS(
        key = "receipts",
        alternateKey = "flame",
        drawable = DrawableIds.R1,
    ),
    VIDEOS(
        key = "videos",
        alternateKey = null,
        drawable = DrawableIds.W1,
    ),
    FINANCIAL(
        key = "financial",
        alternateKey = null,
        drawable = DrawableIds.T1,
    ),
    CHAT(
        key = "chat",
        alternateKey = "messageBubble",
        drawable = DrawableIds.O1,
    ),
    WEB(
        key = "web",
        alternateKey = "globe",
        drawable = DrawableIds.X1,
    );

    companion object {
        /**
         * Scans the entries in declaration order and returns the first one whose key or alternate
         * key equals the input. Any unmatched string falls back to PHOTOS, so fromKey("globe")
         * gives WEB and fromKey("x") gives PHOTOS.
         */
        fun fromKey(key: String): ContentCategory {
            return ContentCategory.entries.find { it.key == key || it.alternateKey == key } ?: ContentCategory.PHOTOS
        }

        /** The rewrite album cover screen's name for [fromKey]. */
        fun fromValue(value: String): ContentCategory = fromKey(value)
    }
}

/** The rewrite album cover screen names the album icons IconType. */
typealias IconType = ContentCategory
