/*
 * Lists the events a media viewer reports to its host. Every method has an empty default body, so
 * an implementer overrides only the events it needs.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

interface MediaViewerCallbacks {
    fun fadeIn(animationDuration: Long) {}
    fun onMediaLoaded(mediaFile: MediaFile) {}
    fun onMediaDeleted(mediaFile: MediaFile) {}
    fun setFocusMode(isFocusMode: Boolean) {}
    fun onDismiss() {}
    fun hideChrome(animationDuration: Long, hideSystemBars: Boolean) {}
    fun onPageChanged(currentPage: ItemViewHolder, nextPage: ItemViewHolder) {}
    fun onItemSelected(item: MediaGalleryItem?) {}
    fun onMediaShared(mediaFile: MediaFile) {}
}
