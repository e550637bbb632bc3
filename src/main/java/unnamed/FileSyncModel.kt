package unnamed

/** One media file's sync record: what is done to it, how far it got, and its media entries. */
data class FileSyncModel(
    val id: String,
    val action: SyncAction,
    val state: SyncState,
    val vaultType: DecoyMode,
    val mediaList: List<InternalMediaSync>,
)
