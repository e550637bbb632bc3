/*
 * Drives an import screen where the user picks images and copies them into a target album,
 * limiting how many can be selected by the remaining quota. On attach it shows a loading state and
 * keeps quotaRemaining updated from the quota watcher's status stream. It then loads items from
 * the given container's children, or from the data source by albumKey, or shows an error state.
 * Copying first checks that the media files are available, fetches them with progress if needed,
 * then retries and finally enqueues entries with the import service.
 */
package unnamed

import com.galtetor.app.App
import com.galtetor.app.service.ImportExportService
import java.util.concurrent.CancellationException

class AlbumSelectionPresenter2(
    private var album: LockableContainer? = null,
    private val dataSource: AlbumSource,
    private val albumKey: String? = null,
    private val targetManifestId: String,
    private val targetAlbumId: String,
    private val quotaWatcher: ManifestRepository = App.session.manifestSource,
    private val analytics: Analytics = App.appConfig
) : BasePresenter<ImportView2>(), SelectionListener2<ImageSource>, SelectionListener3 {
    /**
     * The initial quota is read synchronously at construction by blocking on the first progress
     * emission; attachView later overwrites it from observeStatus.
     */
    private var quotaRemaining = quotaWatcher.observeProgress(targetManifestId)
        .blockingFirst()

    fun trackSelectCount(selectCount: Int) {
        analytics.track(AnalyticsEvents.importSelectAll, "select count" to selectCount)
    }

    fun copyItemsToAlbum(items: List<ImageSource>) {
        if (items.isNotEmpty()) {
            view?.let { view ->
                val copyableMedia = items.mapNotNull { dataItem ->
                    (dataItem as? VaultImportableItem)?.media
                }
                // When all files are available, entries are created for every item, including ones
                // that are not VaultImportableItem, and queued; otherwise the files are fetched
                // first.
                subscribeSingleTracked(
                    copyableMedia.allFilesAvailable(),
                    disposables
                ) { allOriginal ->
                    if (allOriginal) {
                        val entries = items.map { item ->
                            dataSource.createEntry(targetManifestId, targetAlbumId, item)
                        }
                        ImportExportService.enqueueTasks(entries)
                        view.startImportService()
                    } else {
                        view.showProgress(copyableMedia)
                        // Progress is pushed to the view on each emission; cancellation errors are
                        // ignored so a user abort does not show an error.
                        subscribeObservableTracked(
                            copyableMedia.fetchFiles(),
                            disposables,
                            { itemsDecrypted ->
                                this@AlbumSelectionPresenter2.view?.setProgress(itemsDecrypted)
                            },
                            { error ->
                                if (error !is CancellationException) {
                                    this@AlbumSelectionPresenter2.view?.showError()
                                }
                            },
                            {
                                this@AlbumSelectionPresenter2.view?.dismissProgress()
                                // The retry runs the availability check again, so the copy
                                // proceeds only once the fetched files report available; if they
                                // still do not, another fetch round starts.
                                copyItemsToAlbum(items)
                            }
                        )
                    }
                }
            }
        }
    }

    fun updateSelectionUi(hasAllSelected: Boolean, selectionCount: Int) {
        if (hasAllSelected) {
            view?.updateAdapterState()
        } else {
            // With a limited target and quotaRemaining 5, a selection of 6 shows the exceeded
            // message instead of refreshing the adapter.
            if (isQuotaLimited() && selectionCount > quotaRemaining) {
                view?.showQuotaExceeded(quotaRemaining)
            } else {
                view?.updateAdapterState()
            }
        }
    }

    fun resetSelectionUi() {
        view?.finishActionMode()
        view?.clearSelection()
    }

    fun showItems(items: List<ImageSource>) {
        view?.setImportableItems(items)
    }

    /**
     * Returning false rejects the change; for a limited target with 3 remaining, a count of 4 is
     * refused and a count of 3 is accepted.
     */
    override fun onSelectionChanged(selectedCount: Int): Boolean {
        return if (isQuotaLimited()) {
            if (selectedCount > quotaRemaining) {
                view?.showQuotaExceeded(quotaRemaining)
                false
            } else {
                true
            }
        } else {
            true
        }
    }

    override fun onSelectionModeChanged(active: Boolean) {
        if (active) {
            view?.startActionMode()
        } else {
            view?.finishActionMode()
        }
    }

    override fun onItemsSelected(selectedItems: Collection<ImageSource>) {
        view?.updateSelectionTitle(selectedItems.size)
        view?.setImportEnabled(selectedItems.isNotEmpty())
    }

    override fun attachView(view: ImportView2) {
        super.attachView(view)
        view.showLoadingState()
        subscribeFlowableTracked(
            quotaWatcher.observeStatus(targetManifestId),
            disposables
        ) { quota ->
            quotaRemaining = quota
        }
        // A preloaded container takes precedence over albumKey; when neither is present, the error
        // state is shown.
        album?.let { album ->
            if (album.children.isNotEmpty()) {
                showItems(album.children)
                view.showContent()
            } else {
                view.showEmptyState()
            }
        } ?: run {
            val source = albumKey
            if (source != null) {
                subscribeSingleTrackedWithError(
                    dataSource.observeItems(source)
                        .toList(),
                    disposables, { items ->
                        showGalleryItems(view, items)
                    },
                    { error ->
                        showLoadError(view, error)
                    }
                )
            } else {
                view.showErrorState()
            }
        }
    }

    fun isQuotaLimited(): Boolean {
        // The limit applies only when the brand has shared albums and the target manifest id is
        // not contained in ManifestId.
        return AppBrand.brand.hasSharedAlbums() && !ManifestId.contains(targetManifestId)
    }

    private fun showGalleryItems(view: ImportView2, items: List<ImageSource>) {
        if (items.isNotEmpty()) {
            view.setImportableItems(items)
            view.showContent()
        } else {
            view.showEmptyState()
        }
    }

    private fun showLoadError(view: ImportView2, error: Throwable) {
        ErrorLogger.logError(error, "Unable to load gallery items")
        view.showErrorState()
    }
}
