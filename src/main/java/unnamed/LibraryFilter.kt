/*
 * Defines the library's media filters as enum constants. Each carries a key, an icon resource and
 * a label resource, plus a predicate over MediaGalleryItem that reads either the item's mediaFile
 * or its comment flag. The reductive flag defaults to false and is set true only for FAVORITES,
 * OWNED, NOT_BACKED_UP and HAS_COMMENTS. createFilter wraps a host-to-item transform in a
 * FilteredData, so these predicates can run on other element types.
 */
package unnamed

internal enum class LibraryFilter(
        override val key: String,
        override val iconDrawableRes: Int,
        override val labelStringRes: Int,
        override val reductive: Boolean = false
) : FilterItem<MediaGalleryItem> {
    /**
     * FAVORITES and OWNED test single boolean properties of the media file and ignore its type.
     */
    FAVORITES(
            key = "favorites",
            iconDrawableRes = DrawableIds.ic_filter_favorites,
            labelStringRes = ResourceIds.filter_favorites,
            reductive = true
    ) {
        override fun matches(element: MediaGalleryItem): Boolean = element.mediaFile.isFavorite
    },
    OWNED(
            key = "owned",
            iconDrawableRes = DrawableIds.ic_filter_owned,
            labelStringRes = ResourceIds.filter_owned,
            reductive = true
    ) {
        override fun matches(element: MediaGalleryItem): Boolean = element.mediaFile.isOwned
    },
    PHOTOS(
            key = "photos",
            iconDrawableRes = DrawableIds.ic_filter_photos,
            labelStringRes = ResourceIds.filter_photos
    ) {
        override fun matches(element: MediaGalleryItem): Boolean {
            // Photos and live photos count here only when isPlainPhoto is false. Plain photos fall
            // to OTHER instead, so PHOTOS and OTHER never both match the same item.
            return (element.mediaFile.type == MediaType3.PHOTO || element.mediaFile.type == MediaType3.LIVE_PHOTO)
                    && !element.mediaFile.isPlainPhoto
        }
    },
    VIDEOS(
            key = "videos",
            iconDrawableRes = DrawableIds.ic_filter_videos,
            labelStringRes = ResourceIds.filter_videos
    ) {
        override fun matches(element: MediaGalleryItem): Boolean = element.mediaFile.type == MediaType3.VIDEO
    },
    GIFS(
            key = "gifs",
            iconDrawableRes = DrawableIds.ic_filter_gifs,
            labelStringRes = ResourceIds.filter_gifs
    ) {
        override fun matches(element: MediaGalleryItem): Boolean = element.mediaFile.type == MediaType3.GIF
    },
    PDFS(
            key = "pdfs",
            iconDrawableRes = DrawableIds.ic_filter_pdfs,
            labelStringRes = ResourceIds.filter_pdfs
    ) {
        override fun matches(element: MediaGalleryItem): Boolean = element.mediaFile.type == MediaType3.PDF
    },
    OTHER(
            key = "other",
            iconDrawableRes = DrawableIds.ic_filter_other,
            labelStringRes = ResourceIds.filter_other
    ) {
        // Matches on the isPlainPhoto flag alone, whatever the type, so a plain photo lands here
        // rather than in PHOTOS.
        override fun matches(element: MediaGalleryItem): Boolean = element.mediaFile.isPlainPhoto
    },
    NOT_BACKED_UP(
            key = "backup-state",
            iconDrawableRes = DrawableIds.ic_filter_not_backed_up,
            labelStringRes = ResourceIds.filter_not_backed_up,
            reductive = true
    ) {
        override fun matches(element: MediaGalleryItem): Boolean {
            // Any state other than BACKED_UP matches, so every state that is not exactly BACKED_UP
            // counts as not backed up.
            return element.mediaFile.backupState != BackupState.BACKED_UP
        }
    },
    HAS_COMMENTS(
            key = "has-comments",
            iconDrawableRes = DrawableIds.ic_filter_has_comments,
            labelStringRes = ResourceIds.filter_has_comments,
            reductive = true
    ) {
        override fun matches(element: MediaGalleryItem): Boolean {
            return element.hasComments
        }
    };

    /**
     * Being abstract, this forces every constant to supply its own body, so a new constant will
     * not compile without one.
     */
    abstract override fun matches(element: MediaGalleryItem): Boolean

    companion object {
        /**
         * The transform maps the host element type to MediaGalleryItem so each filter's matches can
         * be applied to it.
         */
        fun <H> createFilter(transform: (H) -> MediaGalleryItem): FilteredData<H, MediaGalleryItem> = FilteredData(transform)
    }
}
