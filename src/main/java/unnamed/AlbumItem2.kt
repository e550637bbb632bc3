package unnamed

/** An album as the album lists show it: blurred when it is locked, selected when it has news. */
data class AlbumItem2(
    val album: Album2,
    val blurred: Boolean,
    val isShared: Boolean,
    val isSelected: Boolean
)
