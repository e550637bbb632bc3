/*
 * A fragment lists importable media in a grid, lets the user select items, and asks the presenter
 * to copy them into a destination album. Arguments travel in a Bundle read back through
 * routerArgument. The presenter gets the album, the source (MediaStoreSource for the public
 * gallery, DeviceAlbumSource otherwise) and the destination ids. The presenter then drives the
 * ImportView2 callbacks: loading, empty or content state, action-mode selection title, a progress
 * dialog, quota snackbars, and finally starting ImportExportService and closing the activity.
 * itemsAdapter is assigned in onCreateView, so callbacks that use it must not arrive earlier.
 */
package unnamed

import android.app.ProgressDialog
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.galtetor.app.service.ImportExportService

class ImportMediaFragment(arguments: Bundle) : PresenterFragment<ImportView2, AlbumSelectionPresenter2>(arguments),
    ImportView2 {
    /**
     * Holds the album title, or an empty string when newInstance was given a null album.
     */
    val albumKey: String by routerArgument("album-key")
    private val fromPublicGallery: Boolean by routerArgument("from-pub-gallery")
    private val destinationManifestId: String by routerArgument("dest-manifest-id")
    private val destinationAlbumId: String by routerArgument("dest-album-id")
    private lateinit var itemsAdapter: MediaSelectionAdapter
    private var actionMode: ActionMode? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Only newInstance sets this, and it is not written to the Bundle. A fragment built from
     * arguments alone passes a null album to the presenter and titles the toolbar with albumKey.
     */
    private var album: LockableContainer? = null

    companion object Factory {
        fun newInstance(
            album: LockableContainer?,
            fromPublicGallery: Boolean,
            destinationManifestId: String,
            destinationAlbumId: String
        ): ImportMediaFragment {
            // These keys must match the routerArgument names above, or the delegated properties
            // cannot read them.
            val arguments = Bundle()
            arguments.putString("album-key", album?.title ?: "")
            arguments.putBoolean("from-pub-gallery", fromPublicGallery)
            arguments.putString("dest-manifest-id", destinationManifestId)
            arguments.putString("dest-album-id", destinationAlbumId)
            return ImportMediaFragment(arguments).apply {
                this.album = album
            }
        }
    }

    override fun createPresenter(): AlbumSelectionPresenter2 {
        val source = if (fromPublicGallery) MediaStoreSource() else DeviceAlbumSource()
        return AlbumSelectionPresenter2(album, source, albumKey, destinationManifestId, destinationAlbumId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.fragment_media_selection_2, container, false)
        itemsAdapter = MediaSelectionAdapter(presenter, presenter)
        view.recyclerView.run {
            val spanCount = DensityUtils.calculateColumns(context, 115)
            layoutManager = GridLayoutManager(context, spanCount)
            addItemDecoration(
                GridSpacingItemDecoration(
                    20
                )
            )
            adapter = itemsAdapter
            // Clearing the animator stops RecyclerView from animating items each time their
            // selection state changes.
            itemAnimator = null
        }
        view.importButton.run {
            // The button starts disabled and is enabled only when the presenter calls
            // setImportEnabled.
            isEnabled = false
            setOnClickListener {
                // The selection is read from the adapter at click time, not from presenter state.
                val selectedItems = itemsAdapter.getSelectedItems()
                presenter.copyItemsToAlbum(selectedItems)
            }
        }
        setupToolbar(view.getCachedToolbar(), R.drawable.ic_back)
        view.getCachedToolbar().title = album?.title ?: albumKey
        return view
    }

    override fun dismissProgress() {
        // Nulling the field makes later setProgress calls no-ops until showProgress creates a new
        // dialog.
        progressDialog?.dismissSafely()
        progressDialog = null
    }

    override fun showProgress(mediaList: Collection<DownloadTask>) {
        // If the fragment is detached, no dialog is shown and any earlier dialog reference is
        // kept.
        val context = activity ?: return
        progressDialog = ProgressDialog(context).apply {
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            isIndeterminate = false
            // The maximum equals the task count, so with 5 tasks, setProgress(5) fills the bar.
            max = mediaList.size
            setTitle(R.string.dialog_importing_media)
            // Cancelling the dialog calls clear on every DownloadTask passed in.
            setOnCancelListener { mediaList.forEach { it.clear() } }
        }.showSafely()
    }

    override fun setProgress(progress: Int) {
        progressDialog?.progress = progress
    }

    override fun updateSelectionTitle(selectedCount: Int) {
        // With 3 selected, the title is the x_selected string formatted with 3; it stays unchanged
        // when no action mode is active.
        actionMode?.title = activity?.getString(R.string.x_selected, selectedCount)
    }

    override fun finishActionMode() {
        actionMode?.finish()
        actionMode = null
    }

    override fun startActionMode() {
        val appCompatActivity = activity
        actionMode = appCompatActivity?.startActionMode(object : ActionMode.Callback {
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                return if (item.itemId == R.id.menu_select_all) {
                    val totalCount = itemsAdapter.itemCount
                    val isAllSelected = itemsAdapter.isAllSelected()
                    // Passes the current all-selected flag and item count to the presenter; the
                    // adapter is not changed here.
                    presenter.updateSelectionUi(isAllSelected, totalCount)
                    true
                } else false
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = true

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.menu_selection, menu)
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode?) {
                // Finishing the mode, whether through finishActionMode or by the user, ends here,
                // so the selection UI is reset in both cases.
                actionMode = null
                presenter.resetSelectionUi()
            }
        })
    }

    override fun showEmptyState() {
        view?.importEmptyStateContainer?.visible()
        view?.recyclerView?.gone()
        view?.loadingItemsContainer?.gone()
    }

    override fun showContent() {
        view?.importEmptyStateContainer?.gone()
        view?.recyclerView?.visible()
        view?.loadingItemsContainer?.gone()
    }

    override fun showLoadingState() {
        view?.loadingItemsContainer?.visible()
        view?.recyclerView?.gone()
        view?.importEmptyStateContainer?.gone()
    }

    /**
     * The error state reuses the empty-state container, so the two look the same.
     */
    override fun showErrorState() {
        view?.importEmptyStateContainer?.visible()
        view?.recyclerView?.gone()
        view?.loadingItemsContainer?.gone()
    }

    override fun showQuotaExceeded(quota: Int) {
        val decorView = view ?: return
        // The quota value is formatted into the message; nothing is shown while the view is
        // absent.
        Snackbar.make(decorView, decorView.context.getString(R.string.file_import_limit_exceeded, quota), Snackbar.LENGTH_LONG)
            .show()
    }

    override fun showNotEnoughSpace(quota: Int) {
        val decorView = view ?: return
        Snackbar.make(decorView, decorView.context.getString(R.string.file_import_not_enough_space, quota), Snackbar.LENGTH_LONG)
            .show()
    }

    override fun setImportableItems(importableItems: List<ImageSource>) {
        itemsAdapter.replaceItems(importableItems)
    }

    override fun startImportService() {
        activity?.run {
            ImportExportService.startProcessing(this)
            // The activity closes right after handing the work to the service.
            finish()
        }
    }

    override fun showError() {
        // Any open progress dialog is dismissed before the error dialog is built.
        dismissProgress()
        val context = activity ?: return
        AlertDialogs.createTitleMessageDialog(context, R.string.MediaImportFragment_error, R.string.import_error_body)
    }

    override fun clearSelection() {
        itemsAdapter.clearSelection()
    }

    override fun setImportEnabled(isEnabled: Boolean) {
        view?.importButton?.isEnabled = isEnabled
    }

    override fun updateAdapterState() {
        itemsAdapter.toggleAll()
        // The selection count is reported only when selection is active and at least one item is
        // selected after toggling.
        if (itemsAdapter.isSelectionActive() && !itemsAdapter.getSelectedItems().isEmpty()) {
            presenter.trackSelectCount(itemsAdapter.getSelectedItems().size)
        }
    }
}
