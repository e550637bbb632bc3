package unnamed

/** Album counts of one vault: all albums, the user's own, and shared ones. */
data class AlbumStats(val totalCount: Int, val ownedCount: Int, val sharedCount: Int, val vaultType: VaultType)
