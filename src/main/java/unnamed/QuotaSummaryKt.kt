/*
 * Maps a quota stat document to QuotaStat, copying each count and deriving backedUp as trash plus
 * real plus decoy backed-up, e.g. 2 + 5 + 1 gives 8.
 */
package unnamed

import com.galtetor.core.rewrite.media.db.QuotaWatcherStatDocument

fun QuotaWatcherStatDocument.toQuotaSummary(): QuotaStat = QuotaStat(
    total = this.total,
    backedUp = this.trashBackedUp + this.realBackedUp + this.decoyBackedUp,
    localOnly = this.localOnly,
    realBackedUp = this.realBackedUp,
    decoyBackedUp = this.decoyBackedUp,
    trashBackedUp = this.trashBackedUp,
    canBeBackedUp = this.canBeBackedUp,
    inTrash = this.inTrash
)
