/*
 * Immutable bundle of item counts, split by backup status and by real, decoy and trash origin.
 * toString prints them under the label QuotaWatcherStat.
 */
package unnamed

data class QuotaStat(
    val total: Int,
    val backedUp: Int,
    val localOnly: Int,
    val realBackedUp: Int,
    val decoyBackedUp: Int,
    val trashBackedUp: Int,
    val canBeBackedUp: Int,
    val inTrash: Int
) {
    override fun toString(): String =
        "QuotaWatcherStat(total=$total, backedUp=$backedUp, localOnly=$localOnly, realBackedUp=$realBackedUp, " +
            "decoyBackedUp=$decoyBackedUp, trashBackedUp=$trashBackedUp, canBeBackedUp=$canBeBackedUp, inTrash=$inTrash)"
}
