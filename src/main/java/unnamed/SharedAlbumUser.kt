package unnamed

import androidx.annotation.ColorInt

data class SharedAlbumUser(
    val id: String,
    val username: String,
    @ColorInt val color: Int
) {
    companion object {
        /**
         * empty() always returns this one shared instance.
         */
        private val EMPTY = SharedAlbumUser("", "?", 0)

        fun empty() = EMPTY

        fun fromRecord(record: SharedVaultUser) =
            SharedAlbumUser(record.id, record.username, ColorPalette.colorForKey(record.id))
    }
}
