/*
 * Pairs a total comment count with an owned comment count.
 */
package unnamed

data class VaultCommentStat(val totalCount: Int, val ownedCount: Int)
