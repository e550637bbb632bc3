/*
 * Holds a file count together with the DecoyMode it was counted under.
 */
package unnamed

data class OrphanedFileStat(
    val fileCount: Int,
    val vaultType: DecoyMode
)
