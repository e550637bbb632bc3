/*
 * Static entry points that put a media file's image into an ImageView, each delegating to
 * MediaThumbnailLoader. The thumbnail, preview and no-cache variants choose a media type and a
 * final boolean flag and also pass a type-specific fallback from getPlaceholderRes; loadImage
 * forwards to a separate loader method without that fallback.
 */
package unnamed

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.galtetor.core.rewrite.media.model.MediaFile

object MediaImageLoader {
    /**
     * Default placeholder for the load methods that take one; callers may still pass null
     * explicitly.
     */
    fun defaultPlaceholder(): Int = R.drawable.transparency

    fun loadThumbnail(
        context: Context,
        file: MediaFile,
        imageView: ImageView,
        @DrawableRes placeholder: Int? = defaultPlaceholder(),
        onSuccess: (() -> Unit)? = null
    ) {
        MediaThumbnailLoader.loadImage(
            context, file, MediaType2.THUMBNAIL, imageView, placeholder, getPlaceholderRes(file), onSuccess, true
        )
    }

    fun loadImage(
        context: Context,
        file: MediaFile,
        target: ImageView,
        @DrawableRes placeholder: Int?,
        onSuccess: (() -> Unit)?
    ) {
        MediaThumbnailLoader.loadThumbnail(context, file, target, placeholder, onSuccess)
    }

    fun loadPreview(
        context: Context,
        file: MediaFile,
        imageView: ImageView,
        @DrawableRes placeholder: Int? = defaultPlaceholder(),
        onSuccess: (() -> Unit)? = null
    ) {
        MediaThumbnailLoader.loadImage(
            context, file, MediaType2.PREVIEW, imageView, placeholder, getPlaceholderRes(file), onSuccess, false
        )
    }

    fun loadThumbnailNoCache(
        context: Context,
        file: MediaFile,
        imageView: ImageView,
        @DrawableRes placeholder: Int? = defaultPlaceholder(),
        onSuccess: (() -> Unit)? = null
    ) {
        // Same as loadThumbnail except that the final flag is false, the value loadPreview also
        // passes.
        MediaThumbnailLoader.loadImage(
            context, file, MediaType2.THUMBNAIL, imageView, placeholder, getPlaceholderRes(file), onSuccess, false
        )
    }

    @DrawableRes
    fun getPlaceholderRes(mediaFile: MediaFile): Int {
        val media = mediaFile.getOriginalMedia()
        val mimeType = media?.mimeType ?: ""
        // Order matters: a LIVE_PHOTO file gets the live-photo icon whatever its mime type, and
        // the GIF branch is reached only when isImage and isVideo both reject the type.
        return when {
            mediaFile.type == MediaFileType.LIVE_PHOTO -> R.drawable.ic_livephoto
            MimeTypes.isImage(mimeType) -> R.drawable.ic_accessbrand_photo
            MimeTypes.isVideo(mimeType) -> R.drawable.ic_accessbrand_photo_video
            MimeTypes.isGif(mimeType) -> R.drawable.ic_livephoto
            else -> R.drawable.ic_accessbrand_files
        }
    }
}
