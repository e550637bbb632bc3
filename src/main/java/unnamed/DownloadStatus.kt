package unnamed

/** The downgrade download's progress: files still to move each way and the bytes left to download. */
data class DownloadStatus(val pendingUploads: Int, val pendingDownloads: Int, val downloadSpaceUsed: Long = 0) {
    fun itemsRemaining(): Int = pendingDownloads

    fun bytesRemaining(): Long = downloadSpaceUsed
}
