package unnamed

/** Hears from a [MediaDownloader] while it fetches one media of a file. */
interface DownloadListener {

    /** Bytes arrived; returns true when the download should stop. */
    fun onProgress(mediaFileId: String, mediaType: MediaType2, bytesCurrent: Long, bytesTotal: Long): Boolean

    /** The local copy already passed its size and hash check, so nothing was fetched. */
    fun onAlreadyPresent(mediaFileId: String, mediaType: MediaType2)
}
