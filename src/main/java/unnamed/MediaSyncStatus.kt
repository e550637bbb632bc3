/*
 * Counts of pending uploads and downloads, each defaulting to zero.
 */
package unnamed

data class MediaSyncStatus(
    val pendingUploads: Int = 0,
    val pendingDownloads: Int = 0,
)
