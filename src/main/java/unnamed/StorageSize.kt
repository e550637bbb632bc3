package unnamed

/** File counts and sizes of a part of the vault, in total and per media type. */
data class StorageSize(
    val total: FilesStats,
    val photos: FilesStats,
    val videos: FilesStats,
    val gifs: FilesStats,
    val other: FilesStats,
)
