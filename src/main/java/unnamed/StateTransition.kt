/*
 * Pairs the previous and new backup states, and prints them under a fixed event-style label.
 */
package unnamed

data class StateTransition(
    val from: BackupState,
    val to: BackupState
) {
    override fun toString(): String = "PvBackupStateChanged(from=$from, to=$to)"
}
