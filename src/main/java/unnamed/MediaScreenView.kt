package unnamed

interface MediaScreenView : PhotoPageView {
    /**
     * media may be null. Each inner list is one group of download tasks.
     */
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
}
