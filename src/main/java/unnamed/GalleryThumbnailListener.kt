/*
 * Callback that receives the clicked gallery item and the thumbnail view that was clicked.
 */
package unnamed

interface GalleryThumbnailListener {
  fun onThumbnailClicked(item: MediaGalleryItem, galleryThumbnail: MediaThumbnailView)
}
