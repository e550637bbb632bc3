/*
 * Copies a break-in stat document's total count and unread flag into BreakinStats.
 */
package unnamed

import com.galtetor.core.rewrite.breakin.db.BreakinStatDocument

fun BreakinStatDocument.toSummary(): BreakinStats {
    return BreakinStats(totalCount = totalCount, hasUnread = hasUnread)
}
