/*
 * Backs the trash screen with one live list of trashed files. attachView stamps the vault's last
 * trash visit and shows the list only for accounts with the trash feature. It then refills files
 * from every emission of the vault's media. Selection follows an action-mode flag that the view's
 * teardown resets. Moving copies the selected files, un-trashed, into a chosen or new album;
 * deleting some files and emptying the whole trash both go through delete, which marks each file
 * deleted and closes the selection.
 */
package com.galtetor.app.rewrite.trash

import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Completable
import io.reactivex.Single
import unnamed.AccountManager2
import unnamed.Album2
import unnamed.AlbumRepository4
import unnamed.AlbumSheetPresenter
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsEvent
import unnamed.AnalyticsEvents
import unnamed.BasePresenter
import unnamed.DisplayType
import unnamed.MediaGalleryItem
import unnamed.MediaGridAdapter
import unnamed.PremiumFeature2
import unnamed.completableTracked
import unnamed.countKinds
import unnamed.hasAlbumNamed
import unnamed.subscribeTracked

/**
 * The rewrite trash: the vault's trashed files, which can be moved back into an album or deleted
 * for good. Without the trash feature the screen shows its upgrade prompt instead.
 */
class TrashPresenter(
    private val albumRepository: AlbumRepository4,
    private val accountManifest: Single<AccountManager2>,
    private val analytics: AnalyticsDispatcher
) : BasePresenter<TrashView>(), MediaGridAdapter.SelectionListener, AlbumSheetPresenter.Listener {

    /**
     * The trashed files of the latest media emission; emptying the trash deletes exactly this
     * list.
     */
    private var files: List<MediaFile> = emptyList()
    private var displayType = DisplayType.GRID
    /**
     * Set when the action mode starts and cleared only by onActionModeDestroyed, so endSelection
     * alone leaves it set.
     */
    private var inSelection = false

    override fun attachView(view: TrashView) {
        super.attachView(view)
        analytics.trackEventSimple(AnalyticsEvents.viewTrash)
        albumRepository.getAlbumStore(albumRepository.vaultType2).lastTrashViewTime = System.currentTimeMillis()
        view.setDisplayType(displayType)
        view.setSelectionEnabled(true)
        accountManifest.subscribeTracked(disposables) { account ->
            val hasTrash = account.hasFeature(PremiumFeature2.TRASH)
            view.setDisplayTypeMenuVisible(hasTrash)
            if (hasTrash) view.showSecondFlipperView()
        }
        view.showLoading()
        albumRepository.observeAllMediaFiles(albumRepository.vaultType2).subscribeTracked(disposables) { all ->
            files = all.filter { it.isInTrash }
            val (photos, videos, docs) = countKinds(files)
            view.showStatistics(photos, videos, docs)
            view.setEmptyTrashVisible(files.isNotEmpty())
            if (files.isEmpty()) {
                view.showEmpty()
            } else {
                view.hideEmptyState()
                view.showFiles(files.map { MediaGalleryItem(it) }.toMutableList())
            }
        }
    }

    fun onDisplayTypeClicked() {
        displayType = DisplayType.next(displayType)
        view?.setDisplayType(displayType)
    }

    override fun onSelectionChanged(selected: List<MediaGalleryItem>) {
        val view = view ?: return
        // The first non-empty selection starts the action mode once; dropping back to no selection
        // ends it.
        if (selected.isNotEmpty() && !inSelection) {
            inSelection = true
            view.startSelection()
        } else if (selected.isEmpty() && inSelection) {
            view.endSelection()
        }
        view.setSelectedCount(selected.size)
    }

    fun onSelectAllClicked() {
        view?.selectAll()
    }

    /** The action mode ended, by the user or by [TrashView.endSelection]. */
    fun onActionModeDestroyed() {
        inSelection = false
        view?.clearSelection()
    }

    fun onMoveClicked() {
        // Takes one snapshot of the albums, not a live list; an album that can't be deleted is
        // offered only when it has a special type.
        albumRepository.observeAlbums(albumRepository.vaultType2).firstOrError().subscribeTracked(disposables) { albums ->
            view?.showAlbums(albums.filter { albumRepository.isAlbumDeletable(it) || it.specialType != null }.toMutableList())
        }
    }

    override fun onAlbumSelected(album: Album2) {
        val view = view ?: return
        val selected = view.getSelectedFiles()
        view.hideAlbumSheet()
        // The sheet is hidden even when nothing is selected, and then nothing is copied.
        if (selected.isEmpty()) return
        // Each file reaches the album as a copy with isInTrash cleared.
        albumRepository.copyFilesToAlbum(selected.map { it.copy(isInTrash = false) }, album).subscribeTracked(disposables) {
            analytics.track(AnalyticsEvents.restoreTrash, "count" to selected.size)
            this.view?.showMoved(selected.size, album)
            this.view?.endSelection()
        }
    }

    override fun onCreateAlbumSelected(name: String) {
        // A name already in use is refused; a new album then goes through onAlbumSelected just
        // like a picked one.
        albumRepository.hasAlbumNamed(name).subscribeTracked(disposables) { exists ->
            if (exists) {
                view?.showAlbumExists()
            } else {
                albumRepository.createAlbum(name, albumRepository.vaultType2).subscribeTracked(disposables) { onAlbumSelected(it) }
            }
        }
    }

    fun onDeleteClicked() {
        // A detached view counts as zero, so no confirmation appears.
        val count = view?.getSelectedFiles()?.size ?: 0
        if (count > 0) view?.showDeleteConfirmation(count)
    }

    fun onDeleteConfirmed() {
        val selected = view?.getSelectedFiles() ?: return
        delete(selected, AnalyticsEvents.permanentDelete)
    }

    fun onEmptyTrashClicked() {
        if (files.isNotEmpty()) view?.showEmptyTrashConfirmation()
    }

    /**
     * Deletes all of files, not the selection.
     */
    fun onEmptyTrashConfirmed() = delete(files, AnalyticsEvents.emptyTrash)

    private fun delete(toDelete: List<MediaFile>, event: AnalyticsEvent) {
        // An empty list sends no event, shows no message and leaves the selection alone.
        if (toDelete.isEmpty()) return
        // All files are marked inside one Completable; the success block reports the size of the
        // list it was given.
        Completable.fromAction { toDelete.forEach { albumRepository.markMediaDeleted(it.id) } }
            .completableTracked(disposables) {
                analytics.track(event, "num" to toDelete.size)
                view?.showDeleted(toDelete.size)
                view?.endSelection()
            }
    }
}
