package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Single

/**
 * Sets an album's cover to one of its files or to an icon. A tap puts the grid into selection
 * mode; the item then selected becomes the cover. Clearing goes back to the album's latest file.
 * Custom covers are a premium feature.
 */
class PvAlbumCoverSettingsPresenter(
    private val albumId: String,
    private val albumIsShared: Boolean?,
    private val mediaRepository: AlbumRepository4,
    private val accountManifest: Single<AccountManager2>,
    private val analytics: Analytics
) : BasePresenter2<PvAlbumCoverSettingsView>() {

    private var album: Album2? = null
    private var files: List<MediaGalleryItem> = emptyList()
    private var tab = GalleryViewMode.PHOTOS
    private var isInSelectionMode = false
    private var isSharedCover = albumIsShared == true

    override fun attachView(view: PvAlbumCoverSettingsView) {
        super.attachView(view)
        accountManifest.subscribeTracked(disposables) {
            view.setBasicBannerVisible(it.hasFeature(PremiumFeature2.FOLDER_ICON))
        }
        view.setSharedChecked(isSharedCover)
        mediaRepository.observeAlbum(albumId).subscribeTracked(disposables) {
            // The tab follows the cover kind the album has when the screen opens.
            if (album == null && it.cover?.type == ImageDisplayMode.ICON) {
                tab = GalleryViewMode.ICONS
            }
            album = it
            render()
        }
        mediaRepository.getAlbumFiles(albumId).subscribeTracked(disposables) { result ->
            files = result.items.map { MediaGalleryItem(it) }
            render()
        }
    }

    private fun render() {
        val view = view ?: return
        val cover = album?.cover
        view.selectTab(tab)
        if (files.isEmpty()) {
            view.showMediaGrid()
        } else {
            val coverId = cover?.id?.takeIf { cover.type == ImageDisplayMode.FILE }
            // The cover is highlighted, not selected: a selection is the user's pick, which sets the cover.
            view.showFiles(files, null, coverId, isInSelectionMode && tab == GalleryViewMode.PHOTOS)
        }
        val icons = ContentCategory.entries.map { PvAlbumIconItem(it) }
        view.showIcons(icons)
        val selectedIcon = icons.firstOrNull { cover?.type == ImageDisplayMode.ICON && it.id == cover.id }
        view.updateIconSelection(selectedIcon, isInSelectionMode && tab == GalleryViewMode.ICONS)
    }

    fun onTabSelected(mode: GalleryViewMode) {
        if (tab != mode) {
            tab = mode
            isInSelectionMode = false
            render()
        }
    }

    fun onThumbnailClicked() {
        isInSelectionMode = true
        render()
    }

    fun onIconClicked() {
        isInSelectionMode = true
        render()
    }

    fun onMediaSelected(mediaFile: MediaFile) {
        setCover(ImageDisplayMode.FILE, mediaFile.id, "custom(file)")
    }

    fun onIconSelected(icon: ContentCategory) {
        setCover(ImageDisplayMode.ICON, icon.key, "icon(${icon.key})")
    }

    fun onClearClicked() {
        // A file cover without an id shows the album's latest file.
        setCover(ImageDisplayMode.FILE, null, "default")
    }

    fun onSharedToggled(isChecked: Boolean) {
        isSharedCover = isChecked
    }

    private fun setCover(type: ImageDisplayMode, coverId: String?, analyticsType: String) {
        requirePremium(PremiumFeature2.FOLDER_ICON, "album cover") {
            mediaRepository.setAlbumCover(albumId, type, coverId).completableTracked(disposables) {
                isInSelectionMode = false
                render()
            }
            analytics.track(AnalyticsEvents.setFolderIcon, mapOf("type" to analyticsType, "source" to "album settings",
                "is shared" to isSharedCover))
        }
    }
}
