/*
 * Pairs a total count with a flag for unread entries.
 */
package unnamed

data class BreakinStats(val totalCount:Int, val hasUnread:Boolean)
