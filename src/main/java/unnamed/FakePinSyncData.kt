/*
 * Snapshot of the sync status, uploaded and pending file counts, quota limits and connectivity,
 * held together as one immutable value.
 */
package unnamed

data class FakePinSyncData(
    val syncStatus: FileSyncManager.SyncStatus,
    val isFakePinSyncEnabled: Boolean,
    val totalFileCount: Int,
    val uploadedFileCount: Int,
    val nonUploadedFileCount: Int,
    val fakePinQuota: Int,
    val isFullQuota: Boolean,
    val isOnline: Boolean,
)
