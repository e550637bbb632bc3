package unnamed

/** The album cover screen: the album's files or the icons to pick the cover from. */
interface PvAlbumCoverSettingsView : BaseView2 {
    /** The album has no files to pick from. */
    fun showMediaGrid()

    fun setBasicBannerVisible(isPremium: Boolean)

    fun showFiles(files: List<MediaGalleryItem>, selectedItem: MediaGalleryItem?, highlightedItemId: String?, isInSelectionMode: Boolean)

    fun selectTab(tab: GalleryViewMode)

    fun showIcons(icons: List<PvAlbumIconItem>)

    fun updateIconSelection(selectedItem: PvAlbumIconItem?, isInSelectionMode: Boolean)

    fun setSharedChecked(isEnabled: Boolean)
}
