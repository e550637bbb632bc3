/*
 * Snapshot of queued upload and download counts with quota state; fields default to zero or
 * ACTIVE.
 */
package unnamed

data class SyncQueueStatus(
    val pendingUploads: Int = 0,
    val pendingDownloads: Int = 0,
    val state: QuotaState = QuotaState.ACTIVE,
    val downloadSpaceUsed: Long = 0
) {
    val pendingTotal: Int get() = pendingUploads + pendingDownloads
    val hasPending: Boolean get() = pendingUploads > 0 || pendingDownloads > 0
}
