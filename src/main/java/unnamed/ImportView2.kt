package unnamed

/**
 * The legacy import selection screen (ImportMediaFragment) as AlbumSelectionPresenter2 drives it:
 * the items to pick, the selection's action mode, the copy progress and the import's start.
 */
interface ImportView2 : BaseView {
    fun showLoadingState()

    fun showContent()

    fun showEmptyState()

    fun showErrorState()

    fun setImportableItems(importableItems: List<ImageSource>)

    fun startActionMode()

    fun finishActionMode()

    fun updateSelectionTitle(selectedCount: Int)

    fun clearSelection()

    /** Selects every item, or none when all are selected. */
    fun updateAdapterState()

    fun setImportEnabled(isEnabled: Boolean)

    fun showQuotaExceeded(quota: Int)

    fun showNotEnoughSpace(quota: Int)

    /** Progress of fetching the originals of [mediaList] before they are copied. */
    fun showProgress(mediaList: Collection<DownloadTask>)

    fun setProgress(progress: Int)

    fun dismissProgress()

    fun showError()

    /** The items are queued: starts the import service and leaves. */
    fun startImportService()
}
