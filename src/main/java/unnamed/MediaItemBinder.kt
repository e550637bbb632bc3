/*
 * Binds one DownloadTask into a media page item view. The photo container is shown only for image
 * mime types, and the photo view is sized to the screen. The media is handed to the photo view,
 * and taps and zoom changes are forwarded to the optional pager listener. The media is also stored
 * as the view's tag.
 */
package unnamed

import android.view.View

class MediaItemBinder(private val media: DownloadTask, private val mediaPageListener: MediaPagerAdapter.Listener?) :
        LayoutItem(LayoutIds.media_page_item) {

    override fun bindItem(itemView: View, position: Int) {
        // set defaults based on file type
        PhotoViews.container(itemView).visibility = if (MimeTypes.isImage(media.mimetype())) View.VISIBLE else View.GONE
        PhotoViews.container(itemView).setOnClickListener { mediaPageListener?.onMediaLongPressed(media) }
        itemView.setOnClickListener { mediaPageListener?.onMediaRemoved(media) }

        val mediaParams = PhotoViews.photo(itemView).layoutParams
        val displayMetrics = itemView.context.resources.displayMetrics
        val width = displayMetrics.widthPixels
        // Dividing the width by this ratio gives back the screen height, so the photo fills the
        // display: a 1080x1920 screen gives a ratio of 0.5625 and a height of 1080 / 0.5625 =
        // 1920.
        val aspectRatio = width.toFloat() / displayMetrics.heightPixels
        mediaParams.width = width
        mediaParams.height = (width / aspectRatio).toInt()
        PhotoViews.photo(itemView).layoutParams = mediaParams
        PhotoViews.photo(itemView).setViewableMedia(media)
        PhotoViews.photo(itemView).photoViewAttacher.setOnPhotoTapListener { view, x, y -> mediaPageListener?.onMediaRemoved(media) }
        // Passes the attacher's current scale, not the callback's scaleFactor argument.
        PhotoViews.photo(itemView).photoViewAttacher.setOnScaleChangeListener { scaleFactor, focusX, focusY ->
            mediaPageListener?.onMediaScaled(media, PhotoViews.photo(itemView).photoViewAttacher.scale)
        }

        // Store the media in the view
        itemView.tag = media
    }
}
