/*
 * Maps a stat document to AlbumStats, copying three counts and deriving a decoy mode.
 */
package unnamed

import com.galtetor.core.rewrite.media.db.VaultAlbumStatDocument

fun VaultAlbumStatDocument.toSummary(): AlbumStats {
    return AlbumStats(
        totalAlbumCount,
        privateAlbumCount,
        sharedAlbumCount,
        if (vaultType == "decoy") {
            DecoyMode.DECOY
        } else {
            DecoyMode.REAL
        },
    )
}
