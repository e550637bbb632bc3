/*
 * Drives one rewrite album's gallery screen from state kept between attaches: the album, its
 * latest files, the sort order, the display type and the selection. attachView starts three
 * streams: the album, import/export tasks and ads. Each album emission whose sort order differs
 * (or the first one) restarts the file stream in that order. Selection highlighting reads the ids
 * in selected, but share, unhide, trash and move act on the view's getSelectedItems(). Every
 * finished action ends through exitSelection.
 */
package com.galtetor.app.rewrite.gallery

import android.content.pm.PackageManager
import com.galtetor.app.App
import com.galtetor.core.rewrite.importexport.ImportExportController
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import unnamed.AdType
import unnamed.AdsManager
import unnamed.Album2
import unnamed.AlbumRepository4
import unnamed.AlbumSheetPresenter
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsEvents
import unnamed.AppInfo
import unnamed.BasePresenter
import unnamed.DisplayType
import unnamed.MediaGalleryItem
import unnamed.MediaGridAdapter
import unnamed.MediaObserver
import unnamed.OperationStatus
import unnamed.ShareSheet
import unnamed.SortOrder
import unnamed.completableTracked
import unnamed.countKinds
import unnamed.hasAlbumNamed
import unnamed.subscribeTracked

/**
 * One rewrite album: its files in the chosen order and display, selection with share, export
 * (unhide), move and trash, imports from the camera or the device's gallery, and the status of
 * the import/export queue.
 */
class GalleryPresenter(
    private val albumId: String,
    private val albumRepository: AlbumRepository4,
    private val importExportManager: ImportExportController,
    private val mediaObserver: MediaObserver,
    private val adsManager: AdsManager,
    private val analytics: AnalyticsDispatcher
) : BasePresenter<GalleryView>(), MediaGridAdapter.ItemListener, MediaGridAdapter.SelectionListener,
    AlbumSheetPresenter.Listener, ShareSheet.Listener {

    /**
     * Null until the first album emission; attachView treats null as the first load.
     */
    private var album: Album2? = null
    /**
     * The latest file list from observeFiles. Select-all takes its ids from here.
     */
    private var files: List<MediaFile> = emptyList()
    /**
     * The order the file stream currently uses, compared with each album emission to spot a
     * change.
     */
    private var sortOrder = SortOrder.defaultOrder()
    private var displayType = DisplayType.GRID
    private var inSelection = false
    /**
     * Ids of the selected files, with no duplicates, kept in the order they were added.
     */
    private val selected = LinkedHashSet<String>()
    /**
     * The files to share, kept from onShareClicked until the share sheet answers through
     * onShareAppSelected or onSafeSendSelected.
     */
    private var pendingShare: Collection<MediaFile> = emptyList()
    private var filesSubscription: Disposable? = null

    override fun attachView(view: GalleryView) {
        super.attachView(view)
        view.observeMediaChanges()
        view.setDisplayType(displayType)
        // Without any camera, the camera button is hidden.
        if (!App.instance.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            view.hideCameraFab()
        }
        albumRepository.observeAlbum(albumId).subscribeTracked(disposables) { album ->
            val first = this.album == null
            this.album = album
            view.showAlbumHeader(album)
            // A sort picked in onSortOrderSelected is written to the repository and comes back
            // here as a new album.sortOrder, which restarts the file stream. A change to any other
            // album field, such as its name, only refreshes the header.
            if (first || album.sortOrder != sortOrder) {
                sortOrder = album.sortOrder
                view.setSortOrder(sortOrder)
                observeFiles()
            }
        }
        importExportManager.observeTasks().subscribeTracked(disposables) { tasks ->
            view.onOperationStatusChanged(OperationStatus.of(tasks))
        }
        // Ads are checked only after initialization completes.
        adsManager.initializeAds().completableTracked(disposables) {
            if (adsManager.shouldShowAd(AdType.GALLERY_BANNER)) view.showBanner(AdType.GALLERY_BANNER)
            if (adsManager.shouldShowAd(AdType.ALBUMS_INTERSTITIAL)) view.showNativeAd(AdType.ALBUMS_INTERSTITIAL)
        }
    }

    override fun detachView() {
        view?.stopObservingMediaChanges()
        // Reset so the next attach counts as a first load and subscribes to the files again.
        album = null
        super.detachView()
    }

    private fun observeFiles() {
        // Drops the previous file stream from disposables before a new one is made for the new
        // order.
        filesSubscription?.let { disposables.remove(it) }
        filesSubscription = albumRepository.getAlbumFiles(albumId, sortOrder).subscribeTracked(disposables) { result ->
            files = result.items
            // The files are stored even with no view attached, so select-all still sees them.
            val view = view ?: return@subscribeTracked
            val (photos, videos, docs) = countKinds(files)
            view.showStatistics(photos, videos, docs)
            if (files.isEmpty()) view.showEmptyState() else view.showFiles(files.map { MediaGalleryItem(it) })
        }
    }

    /** The user leaves the screen for good: an open selection ends. */
    fun onViewPaused(leaving: Boolean) {
        if (leaving) exitSelection()
    }

    fun onAlbumSettingsClicked() {
        album?.let { view?.openAlbumSettings(it) }
    }

    fun onSortClicked() {
        view?.showSortDialog(sortOrder)
    }

    fun onSortOrderSelected(sortOrder: SortOrder) {
        albumRepository.setSortOrder(albumId, sortOrder).completableTracked(disposables) {}
    }

    fun onDisplayTypeClicked() {
        displayType = DisplayType.next(displayType)
        view?.setDisplayType(displayType)
    }

    fun onTakePhotoClicked() {
        view?.requestStoragePermission()
    }

    fun onImportFromGalleryClicked() {
        mediaObserver.openImport()
    }

    override fun onItemClicked(item: MediaGalleryItem) {
        view?.openMediaViewer(item.mediaFile)
    }

    override fun onItemLongClicked(item: MediaGalleryItem) {
        // Entering selection clears it first, so a long press leaves just this item selected. If
        // selection is already open, onSelectItemsClicked returns early and the press toggles the
        // item instead.
        onSelectItemsClicked()
        onSelectionToggled(item)
    }

    override fun isSelected(item: MediaGalleryItem) = item.id in selected

    override fun onSelectionToggled(item: MediaGalleryItem) {
        // remove returns false when the id was absent, so the id is added instead; this flips the
        // item.
        if (!selected.remove(item.id)) selected.add(item.id)
        view?.setSelectionCount(selected.size)
        view?.refreshAdapter()
    }

    /**
     * This only shows the adapter's count; it does not change selected.
     */
    override fun onSelectionChanged(selected: List<MediaGalleryItem>) {
        view?.setSelectionCount(selected.size)
    }

    fun onSelectItemsClicked() {
        if (inSelection) return
        inSelection = true
        selected.clear()
        view?.enterSelectionMode()
        view?.setSelectionEnabled(true)
        view?.setSelectionCount(0)
    }

    fun onSelectAllClicked() {
        files.forEach { selected.add(it.id) }
        view?.setSelectionCount(selected.size)
        view?.refreshAdapter()
    }

    /** The action mode ended, by the user or by [exitSelection]. */
    fun onSelectionModeFinished() = exitSelection()

    private fun exitSelection() {
        // The guard makes a second call do nothing. restoreNormalMode can end the action mode,
        // which calls onSelectionModeFinished, so without it exitSelection would run again.
        if (!inSelection) return
        inSelection = false
        selected.clear()
        view?.setSelectionEnabled(false)
        view?.clearAdapterSelection()
        view?.restoreNormalMode()
    }

    /**
     * Comes from the view's adapter, not from selected, and is empty when no view is attached.
     */
    private fun selection(): Collection<MediaFile> = view?.getSelectedItems().orEmpty()

    fun onShareClicked() {
        pendingShare = selection()
        if (pendingShare.isNotEmpty()) view?.shareItems(pendingShare)
    }

    override fun onShareAppSelected(appInfo: AppInfo) {
        view?.hideBottomSheet()
        view?.shareToApp(appInfo, pendingShare)
        // pendingShare has already been handed to the view, so the selection can end.
        exitSelection()
    }

    override fun onSafeSendSelected() {
        view?.hideBottomSheet()
        view?.showSendDialog(pendingShare)
        exitSelection()
    }

    fun onUnhideClicked() {
        val count = selection().size
        if (count > 0) view?.showUnhideDialog(count)
    }

    fun onUnhideConfirmed() {
        val files = selection().toList()
        view?.importItems(files)
        analytics.track(AnalyticsEvents.unhide, "album name" to albumId, "select count" to files.size, "from" to "gallery")
        exitSelection()
    }

    fun onTrashClicked() {
        val count = selection().size
        if (count > 0) view?.showTrashDialog(count)
    }

    fun onTrashConfirmed() {
        val files = selection().toList()
        // The files are marked as in the trash on copies and handed to removeFiles when the
        // Completable runs.
        Completable.fromAction { albumRepository.removeFiles(files.map { it.copy(isInTrash = true) }) }
            .completableTracked(disposables) {
                analytics.track(AnalyticsEvents.moveToTrash, "count" to files.size)
                view?.showItemsTrashedMessage(files.size)
                exitSelection()
            }
    }

    fun onMoveClicked() {
        // Offers every album of the vault type except this one.
        albumRepository.observeAlbums(albumRepository.vaultType2).firstOrError().subscribeTracked(disposables) { albums ->
            view?.showAlbumPicker(albums.filter { it.id != albumId })
        }
    }

    override fun onAlbumSelected(album: Album2) {
        val files = selection().toList()
        view?.hideBottomSheet()
        // The selection is read when the album is picked, so an empty selection only closes the
        // sheet.
        if (files.isEmpty()) return
        albumRepository.copyFilesToAlbum(files, album).subscribeTracked(disposables) {
            view?.showMovedMessage(files.size, album)
            exitSelection()
        }
    }

    override fun onCreateAlbumSelected(name: String) {
        albumRepository.hasAlbumNamed(name).subscribeTracked(disposables) { exists ->
            if (exists) {
                view?.showAlbumExistsError()
            } else {
                // The new album goes straight to onAlbumSelected, so the selected files go into
                // it.
                albumRepository.createAlbum(name, albumRepository.vaultType2).subscribeTracked(disposables) { onAlbumSelected(it) }
            }
        }
    }
}
