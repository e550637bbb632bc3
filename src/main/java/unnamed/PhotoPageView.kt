package unnamed

/** A screen that pages through media, with bars that show and hide together. */
interface PhotoPageView {
    fun showControls()
    fun hideControls()
    fun toggleControls()
    fun goToPage(position: Int)
    fun onPageSelected2(position: Int)

    /** The page whose comments open by themselves once it shows. */
    fun setInitialIndex(pendingComment: Int) {
    }

    fun showStatusMessage()
    fun showCountMessage(count: Int, path: String)
    fun setProgressVisible(show: Boolean)

    /** Shows the GIF speed controls. */
    fun setCustomActionsVisible(show: Boolean)

    /** Shows the GIF speed factor. */
    fun setZoomLevel(zoom: Float)
    fun showImageDialog()
    fun showShareOptions(selectedMedia: Collection<DownloadTask>, sharedAlbums: List<SharedAlbum>, safeSendAvailable: Boolean, isBasicUser: Boolean)
    fun showMoveTargets(targetAlbums: List<Album>)
}
