/*
 * Maps a stored document to OrphanedFileStat; only vaultType "decoy" gives DECOY, and any other
 * value gives REAL.
 */
package unnamed

import com.galtetor.core.rewrite.media.db.OrphanedFileStatDocument

fun OrphanedFileStatDocument.toOrphanedFileStat() = OrphanedFileStat(
        fileCount,
        if (vaultType == "decoy") DecoyMode.DECOY else DecoyMode.REAL)
