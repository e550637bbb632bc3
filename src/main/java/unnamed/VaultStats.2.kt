package unnamed

import com.galtetor.core.rewrite.media.db.VaultFileStatDocument

/**
 * Any vaultType other than exactly "decoy" is treated as the real vault.
 */
fun VaultFileStatDocument.toStats(): VaultFileCounts =
    VaultFileCounts(
        total = totalFileCount,
        defaultAlbum = privateFileCount,
        secondaryAlbum = sharedFileCount,
        trash = trashCount,
        vaultMode = if (vaultType == "decoy") DecoyMode.DECOY else DecoyMode.REAL
    )
