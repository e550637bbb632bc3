package unnamed

/**
 * Snapshot of vault totals for albums, files and storage use.
 */
data class VaultStats(
    val albumsCount: Int,
    val filesTotal: FilesStats,
    val backedUp: StorageSize,
    val localOnly: StorageSize,
    val trash: StorageSize,
    val spaceSaved: StorageSize,
    val hasSharedAlbum: Boolean,
)
