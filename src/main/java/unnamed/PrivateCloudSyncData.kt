/*
 * Holds an account manifest together with its sync status and three file counts.
 */
package unnamed

data class PrivateCloudSyncData(
    val accountManifest: AccountManifest,
    val syncStatus: FileSyncManager.SyncStatus,
    val fileCount: Int,
    val uploadedFileCount: Int,
    val nonUploadedCount: Int
)
