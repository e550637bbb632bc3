package unnamed

/** Where a media file stands in the rewrite's cloud sync; stored by [syncStatusName]. */
enum class SyncState {
    PENDING,
    IN_PROGRESS,
    VERIFYING,
    CANT_SYNC,
    SYNC_ERROR,
    SYNCED,
}
