package unnamed

/** Whether the vault backs up: off, on, or stopped because the cloud quota is full. */
enum class SyncMode {
    ON, OFF, FULL_QUOTA
}

/** The rewrite main screen's sync icon state: the backup mode and the files waiting either way. */
data class RewriteSyncStatus(
    private val mode: SyncMode,
    private val uploads: Int,
    private val downloads: Int
) {
    fun syncMode(): SyncMode = mode

    fun pendingUploads(): Int = uploads

    fun pendingDownloads(): Int = downloads
}
