package unnamed

/** The backup state a support ticket reports for the real vault. */
enum class AppSyncState {
    INITIALIZING,
    IN_PROGRESS,
    PAUSED,
    FULL,
    OFF,
    BACKED_UP
}
