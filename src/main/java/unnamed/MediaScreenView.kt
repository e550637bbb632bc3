/*
 * A contract for a media screen that shows grouped download tasks, loading and refresh state, and
 * queue status. It extends PhotoPageView and MediaMoveView and gives default bodies that map the
 * move interface's calls onto the screen's own methods, so an implementer writes only the
 * screen-level members.
 */
package unnamed

interface MediaScreenView : PhotoPageView, MediaMoveView {
    fun setData(media: List<List<DownloadTask>>?)

    fun setLoading(status: Boolean)

    fun showError()

    fun dismissDialog()

    fun setRefreshing(status: Boolean)

    fun showStatus(status: ImportExportQueue.QueueStatus)

    fun getItemsFor(itemId: String): List<DownloadTask>?

    fun clearSelection()

    fun setSelectionEnabled(enabled: Boolean)

    fun refreshScreen()

    // The move/share actions (MediaMovePresenter) reach this screen through its own names.
    override fun showSelectionMode() = setLoading(true)
    override fun hideSelectionMode() = dismissDialog()
    override fun showMovedMessage(moveCount: Int, albumName: String) = showCountMessage(moveCount, albumName)
    override fun showShareSheet(selectedMedia: Collection<DownloadTask>, sharedAlbums: List<SharedAlbum>,
                                safeSendAvailable: Boolean, isBasicUser: Boolean) =
        showShareOptions(selectedMedia, sharedAlbums, safeSendAvailable, isBasicUser)
    /**
     * A request for an error dialog refreshes the screen instead of showing a dialog.
     */
    override fun showErrorDialog() = refreshScreen()
}
