/*
 * Holds vault-wide totals and maps a stored VaultFileStatDocument onto VaultFileCounts.
 */
package unnamed

import com.galtetor.core.rewrite.media.db.VaultFileStatDocument

data class VaultStats(
    val albumsCount: Int,
    val filesTotal: FilesStats,
    val backedUp: StorageSize,
    val localOnly: StorageSize,
    val trash: StorageSize,
    val spaceSaved: StorageSize,
    val hasSharedAlbum: Boolean,
)

/**
 * Only the exact string "decoy" maps to DECOY, and any other vaultType value gives REAL.
 */
fun VaultFileStatDocument.toStats(): VaultFileCounts =
    VaultFileCounts(
        totalCount = totalFileCount,
        ownedCount = privateFileCount,
        sharedCount = sharedFileCount,
        trashCount = trashCount,
        vaultType = if (vaultType == "decoy") DecoyMode.DECOY else DecoyMode.REAL
    )
