/*
 * Display contract for a file gallery screen: it shows files, recent items and loading, empty,
 * error or no-files states, manages selection, and confirms deletes through a callback.
 */
package unnamed

interface FilesView : BaseView2 {
    fun setSelectionMode(isInSelectionMode: Boolean)
    fun showEmptyState()
    fun clearSelection()
    fun showProgress()
    fun showFiles(files: List<MediaGalleryItem>)
    fun setPremium(isPremium: Boolean)
    fun showMessage(message: String)
    fun hideProgress()
    fun setSelectedCount(selectedCount: Int)
    fun confirmDelete(items: List<MediaGalleryItem>, onConfirmed: () -> Unit)
    fun showLoadingState()
    fun showRecentItems(items: List<GalleryListItem>)
    fun showErrorState()
    fun showNoFilesState()
    fun showSelectionMenu()
}
