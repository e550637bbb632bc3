package unnamed

/** Library totals of the real vault, as the user properties record them. */
data class MediaTotals(
    val totalItems: Int,
    val albumCount: Int,
    val photoCount: Int,
    val videoCount: Int,
    val pdfCount: Int,
    val favoriteCount: Int,
    val customSortAlbumCount: Int
)
