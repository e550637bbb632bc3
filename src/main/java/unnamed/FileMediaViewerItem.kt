/*
 * Wraps a MediaGalleryItem as a GalleryListItem whose id is the media file's id, with equality and
 * hashing delegated to the wrapped item.
 */
package unnamed

class FileMediaViewerItem(val galleryItem: MediaGalleryItem) : GalleryListItem {
    override val id: String = galleryItem.mediaFile.id
    /** The gallery item under the name the rewrite viewer reads. */
    val item: MediaGalleryItem get() = galleryItem

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileMediaViewerItem) return false
        if (galleryItem != other.galleryItem) return false
        return true
    }

    /**
     * Hashes only the wrapped item, matching equals, which compares nothing else.
     */
    override fun hashCode(): Int = galleryItem.hashCode()

    override fun toString(): String {
        return "PvFileMediaViewerItem(galleryItem=$galleryItem)"
    }

}
