package unnamed

import android.Manifest
import android.os.Build
import com.galtetor.app.App
import com.galtetor.core.rewrite.import_.ImportFile
import com.galtetor.core.rewrite.importexport.ImportExportController

/**
 * The redesign gallery import (PvGalleryImportFragment): the device's photos and videos by album,
 * a selection of them, and their import into [targetAlbumId] (the current vault's main album when
 * null). Without media access it shows the permission state; with access to selected media only
 * (Android 14) it offers to manage that access.
 */
class PvGalleryImportPresenter(
    private val itemRepository: ItemRepository,
    private val importExportController: ImportExportController,
    private val albumRepository: AlbumRepository4,
    private val analytics: AnalyticsDispatcher,
    private val permissions: PermissionRequestManager,
    private val targetAlbumId: String?
) : BasePresenter2<ImportView>(), ImportItemsAdapter.Listener, AlbumListener2 {

    private object FromGallery : NamedItem("gallery")

    private var allItems: List<ImportItem> = emptyList()
    private var shownItems: List<ImportItem> = emptyList()
    private var albumName = MediaStoreItemRepository.ALBUM_GALLERY
    private var albumPickerOpen = false
    private var loading = false

    override fun detachView() {
        // Detaching drops a load in progress; the next resume starts it again.
        loading = false
        super.detachView()
    }

    /** Checks media access and (re)loads the device's items; run on every resume of the screen. */
    fun onResume() {
        val view = view ?: return
        val access = mediaAccess()
        view.setPermissionPromptVisible(isUpsideDownCake(), access == Access.SELECTED)
        if (access == Access.NONE) {
            view.setToolbarVisible(true)
            view.setListVisible(false)
            view.setLoadingVisible(false)
            return
        }
        view.setToolbarVisible(false)
        if (loading) return
        loading = true
        view.showProgress()
        itemRepository.getItems().subscribeTracked(disposables) { items ->
            loading = false
            allItems = items
            view.showFolders(itemRepository.mapToTargets(items))
            showAlbum(albumName)
        }
    }

    private enum class Access { FULL, SELECTED, NONE }

    private fun mediaAccess(): Access {
        fun granted(vararg names: String) = permissions.checkPermissionStatus(*names) == PermissionResult.GRANTED
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                if (granted(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)) Access.FULL
                else if (isUpsideDownCake() && granted(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) Access.SELECTED
                else Access.NONE
            granted(Manifest.permission.READ_EXTERNAL_STORAGE) -> Access.FULL
            else -> Access.NONE
        }
    }

    private fun showAlbum(name: String) {
        val view = view ?: return
        albumName = name
        shownItems = MediaStoreItemRepository.itemsOf(name, allItems)
        view.setAlbumName(name)
        view.setSelectionMode(false)
        view.showItems(shownItems.map { PvGalleryImportItem(it) })
        view.setLoadingVisible(shownItems.isEmpty())
        view.setListVisible(shownItems.isNotEmpty())
        onSelectionChanged(emptyList(), false)
    }

    /** The grid's first layout is done: the storage check can read the selection. */
    fun onLayoutCompleted() {
        onSelectionChanged(emptyList(), false)
    }

    override fun onSelectionChanged(selected: List<PvGalleryImportItem>, isInSelectionMode: Boolean) {
        val view = view ?: return
        view.setSelectionMode(isInSelectionMode)
        view.updateSelectedCount(selected.size)
        view.setButtonEnabled(selected.isNotEmpty())
        val required = selected.sumOf { it.importItem.size }
        view.setStorageWarningVisible(required > App.instance.filesDir.usableSpace, required)
    }

    /** [allSelected] is whether every item is selected now: then all are deselected, else all selected. */
    fun onSelectAllToggled(allSelected: Boolean, itemCount: Int) {
        val view = view ?: return
        val select = !allSelected
        view.showItems(shownItems.map { PvGalleryImportItem(it, isSelected = select, isInSelectionMode = true) })
        view.setSelectionMode(true)
        onSelectionChanged(if (select) shownItems.map { PvGalleryImportItem(it, isSelected = true, isInSelectionMode = true) } else emptyList(), true)
    }

    /** The import button: asks to confirm, then imports the items not already on their way in. */
    fun onItemsSelected(selected: List<PvGalleryImportItem>) {
        if (selected.isEmpty()) return
        val importable = selected.filter { !importExportController.isUriPending(it.importItem.uri) }
        view?.showImportDialog(importable.size, selected.size) { importItems(importable) }
    }

    private fun importItems(items: List<PvGalleryImportItem>) {
        val files = items.map { ImportFile(it.importItem.uri, it.importItem.filePath, it.importItem.size, mimeType = it.importItem.mimeType) }
        importExportController.importItems(FromGallery, files, targetAlbumId, albumRepository.vaultType2)
            .completableTracked(disposables) { view?.close() }
    }

    /** Leaves without importing. */
    fun onDiscardConfirmed() {
        view?.close()
    }

    fun onAlbumSelectionRequested() {
        albumPickerOpen = !albumPickerOpen
        view?.setEmptyViewVisible(albumPickerOpen)
    }

    override fun onAlbumSelected(album: ImportAlbum) {
        albumPickerOpen = false
        view?.setEmptyViewVisible(false)
        showAlbum(album.name)
    }

    /** Asks again for media access (Android 14: the system picker of the selected media). */
    fun onManagePermissionRequested() {
        view?.hideProgress()
    }

    fun onSettingsRequested() {
        permissions.openAppSettings()
    }
}
