/*
 * View contract a presenter drives to confirm actions, show one media file or a list, and close.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

interface MediaView : BaseView2 {
    fun requestConfirmation(mediaFile: MediaFile, onConfirmed: () -> Unit)

    fun close()

    fun showMedia(mediaFile: MediaFile)

    fun showItems(items: List<GalleryListItem>)
}
