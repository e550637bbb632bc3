package unnamed

/** File counts of one vault: all files, the user's own, shared ones and those in the trash. */
data class VaultFileCounts(val totalCount: Int, val ownedCount: Int, val sharedCount: Int, val trashCount: Int, val vaultType: VaultType)
