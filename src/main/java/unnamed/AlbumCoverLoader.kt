package unnamed

import android.content.Context
import android.widget.ImageView
import com.galtetor.app.App

/**
 * Loads a rewrite album's cover into an image view: the cover file when the album has one, its
 * icon when the cover is an icon, else the plain folder icon.
 */
object AlbumCoverLoader {

    /** [preview] loads the file at preview size, for headers wider than a grid cell. */
    fun load(context: Context, album: Album2, target: ImageView, preview: Boolean = false) {
        val cover = album.cover
        val file = cover?.mediaFile ?: cover?.id?.takeIf { cover.type == ImageDisplayMode.FILE }
            ?.let { App.settings.albumRepository.findMediaFile(it) }
        when {
            cover?.type == ImageDisplayMode.FILE && file != null -> {
                target.scaleType = ImageView.ScaleType.CENTER_CROP
                if (preview) {
                    MediaImageLoader.loadPreview(context, file, target)
                } else {
                    MediaImageLoader.loadThumbnail(context, file, target)
                }
            }
            else -> {
                target.scaleType = ImageView.ScaleType.CENTER_INSIDE
                // A missing icon id shows the PHOTOS icon, as on the redesign album cover.
                val icon = if (cover?.type == ImageDisplayMode.ICON) {
                    ContentCategory.fromKey(cover.id ?: ContentCategory.PHOTOS.key).drawable
                } else {
                    DrawableIds.ic_folder_new
                }
                target.setImageDrawable(context.getDrawableCompat(icon))
            }
        }
    }
}
