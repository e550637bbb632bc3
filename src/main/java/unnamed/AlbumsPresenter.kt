/*
 * Loads albums once from a source chosen at construction, caches them and renders them to the
 * attached view. When the list is empty, it shows one marker item picked by the storage
 * permission. A locked album opens only after the view's password dialog passes the check. Opening
 * an album logs its image and video counts, then asks the view to show the album's options.
 */
package unnamed

import android.annotation.SuppressLint

class AlbumsPresenter(
    fromPublicGallery: Boolean,
    private val storagePermissionState: StoragePermissionState,
    private val analytics: AnalyticsDispatcher
) : BasePresenter<AlbumListView>() {

    /**
     * Chosen once per presenter: true reads through MediaStoreSource, false through
     * DeviceAlbumSource.
     */
    private val albumSource: AlbumSource = if (fromPublicGallery) MediaStoreSource() else DeviceAlbumSource()

    /**
     * Cache of the last successful load; an empty value means not yet loaded or loaded with no
     * albums.
     */
    private var albums: List<LockableContainer> = emptyList()

    override fun attachView(view: AlbumListView) {
        super.attachView(view)
        // Reattaching with cached albums skips the query; an empty cache, including one from a
        // load that found nothing, shows the placeholder and loads again.
        if (albums.isNotEmpty()) {
            showAlbums(albums)
        } else {
            view.showPlaceholder()
            loadAlbums()
        }
    }

    fun onAddAlbumClicked() {
        this.view?.hideLoading()
    }

    fun refreshStoragePermission() {
        view?.setFabVisible(storagePermissionState.isGranted())
    }

    fun onCreateAlbumClicked() {
        analytics.trackEventSimple(AnalyticsEvents.permissionSettings)
        view?.refreshAlbums()
    }

    @SuppressLint("SetTextI18n")
    fun onAlbumClicked(album: LockableContainer) {
        // A wrong password clears the field and shows a message, but the dialog stays open so the
        // user can retry; only a match dismisses it and opens the album.
        if (album.isLocked()) {
            view?.setTextInputListener { password, editText, dialog ->
                if (album.checkPassword(password)) {
                    dialog.dismiss()
                    openAlbum(album)
                } else {
                    editText.setText("")
                    view?.showMessage(ResourceIds.invalidPassword)
                }
            }
        } else {
            openAlbum(album)
        }
    }

    fun onSettingsClicked() {
        view?.showEmpty()
    }

    fun loadAlbums() {
        // toList collects everything the source emits, so the view gets a single list only after
        // the source completes; the success callback also refreshes the cache.
        albumSource.observeAlbums()
            .toList()
            .subscribeSingleTrackedWithCallbacks(
                disposables,
                {
                    albums = it
                    showAlbums(it)
                },
                {
                    Logger.w(it, "Error loading albums")
                    view?.showLoading()
                }
            )
    }

    private fun showAlbums(albums: List<LockableContainer>) {
        // An empty result becomes one marker item: EmptyAlbumsState when storage permission is
        // granted, otherwise EmptyImportItem.
        val list = albums.ifEmpty {
            if (storagePermissionState.isGranted()) listOf(EmptyAlbumsState)
            else listOf(EmptyImportItem)
        }
        view?.showAlbums(list)
    }

    private fun openAlbum(album: LockableContainer) {
        // Children are counted by MIME type, so an album with 3 images, 2 videos and 1 other file
        // reports 3 photos and 2 videos.
        analytics.trackEvent(
            AnalyticsEvents.importSelectFolder,
            "name" to album.title,
            "photos count" to album.children.count { MimeTypes.isImage(it.mimeType) },
            "videos count" to album.children.count { MimeTypes.isVideo(it.mimeType) }
        )
        view?.showAlbumOptions(album)
    }
}
