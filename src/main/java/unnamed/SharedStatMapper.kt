/*
 * Copies a document's five counts, by position, into a new shared stat, exposed to Java as
 * SharedStatMapper.
 */
@file:JvmName("SharedStatMapper")

package unnamed

import com.galtetor.core.rewrite.media.db.AuxiliarySharedStatDocument

fun AuxiliarySharedStatDocument.toSharedStat(): AuxiliarySharedStat =
    AuxiliarySharedStat(
        totalCount, albumOverrideCount, fileOverrideCount,
        albumMemberCount, albumOwnerFileOrderCount
    )
