/*
 * Shows one image or GIF on a media viewer page. Media already present is resolved to a cached
 * local file and loaded through Glide with its rotation applied; media not yet downloaded gets a
 * preview instead. Both paths call removeMedia once a drawable arrives or the preview loader's
 * callback fires. inflateView must set viewBinding before any load runs, because every load path
 * targets viewBinding.image.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.galtetor.core.rewrite.media.model.MediaFile
import java.io.File
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.Rotate

internal class ImageItemView(dependencies: PvMediaViewerPageDependencies) : BaseMediaDetailFragment(dependencies) {
    lateinit var viewBinding: ImageItemBinding
    var gifDrawable: TransformedGifDrawable? = null

    override val thumbnailView: ImageView
        get() = viewBinding.image

    override fun isAutoDownloadEnabled(): Boolean {
        return true
    }

    override fun showExistingMedia(galleryItem: MediaGalleryItem) {
        // If getMedia returns null, nothing is loaded and the view keeps whatever it already
        // shows.
        val orig_media = MediaFileUtils.getMedia(galleryItem.mediaFile)

        if (orig_media != null) {
            val mediaFile = MediaFileCache.getMediaFile(pageContext(), galleryItem.mediaFile, orig_media.type)
            loadImage(galleryItem.mediaFile, mediaFile)
        }
    }

    override fun showDownloadNeeded(galleryItem: MediaGalleryItem) {
        MediaImageLoader.loadPreview(pageContext(), galleryItem.mediaFile, viewBinding.image, null) {
            removeMedia()
        }
    }

    override fun inflateView(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        viewBinding = ImageItemBinding.inflate(layoutInflater, parent, false)
        return viewBinding.root
    }

    fun loadImage(mediaFile: MediaFile, file: File) {
        // For legacy-migrated files the stored rotation is added to the degrees derived from the
        // original orientation; for example, a rotation of 90 plus an orientation giving 180
        // passes 270 to Rotate.
        var rotation = mediaFile.rotation
        if (mediaFile.isLegacyMigrated) {
            rotation += MediaFileUtils.getRotationDegrees(mediaFile.originalOrientation)
        }

        // Decoding as TransformedGifDrawable lets the Rotate transformation, wrapped in
        // GifBitmapTransformation, be registered for that result type. On success the drawable is
        // kept in gifDrawable; on failure the error is logged before the preview fallback is
        // posted 10 ms later.
        val request = Glide.with(pageContext())
                .`as`(TransformedGifDrawable::class.java)
                .load(file)
                .transform(TransformedGifDrawable::class.java, GifBitmapTransformation(Rotate(rotation)))
                .listener(CallbackRequestListener<TransformedGifDrawable>(
                        { resource ->
                            gifDrawable = resource
                            removeMedia()
                        },
                        { error ->
                            Logger.error(error)
                            // retry with the preview loader shortly after
                            UiHandler.postDelayed({
                                MediaImageLoader.loadPreview(pageContext(), mediaFile, viewBinding.image, null) {
                                    removeMedia()
                                }
                            }, 10)
                        }))
                .diskCacheStrategy(ImageOptions.CACHE_STRATEGY)
                .skipMemoryCache(true)
        request.into(viewBinding.image)
    }
}
