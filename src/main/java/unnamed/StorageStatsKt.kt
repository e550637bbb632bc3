/*
 * Maps a stored provider statistics document to a StorageProviderStat, passing three counts in
 * constructor order.
 */
package unnamed

import com.galtetor.core.rewrite.media.db.StorageProviderStatDocument

internal fun StorageProviderStatDocument.toStatsSummary() = StorageProviderStat(
    backedUpCount,
    unknownCount,
    backblazeCount
)
