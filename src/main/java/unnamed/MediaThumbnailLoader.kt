/*
 * Loads media previews into ImageViews, either as an ImageLoader request with downscale, rotate or
 * flip, and optional blur transforms, or as a static type icon when no suitable rendition exists.
 * loadThumbnail loads the original media file from storage. loadImage picks the rendition of the
 * requested type and sizes the request from the view, its layout params or the screen. Both
 * requests skip the disk cache, call onSuccess when the model is ready, and fall back to a type
 * icon on error. On failure they log file details through reportDecodeFailure. The object keeps no
 * state between calls.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.Size
import android.widget.ImageView
import com.bumptech.glide.Priority
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import androidx.annotation.DrawableRes
import com.galtetor.app.App
import com.galtetor.core.rewrite.media.model.Media
import com.galtetor.core.rewrite.media.model.MediaFile
import java.io.File
import kotlin.math.max
import kotlin.math.min

object MediaThumbnailLoader {

    @SuppressLint("CheckResult")
    fun loadThumbnail(
        context: Context,
        file: MediaFile,
        target: ImageView,
        @DrawableRes placeholder: Int?,
        onSuccess: (() -> Unit)?
    ) {
        // Without original media there is nothing to load, and the target is left untouched.
        val media = MediaFileUtils.getOriginalMedia(file) ?: return
        // Total rotation adds the stored extra rotation to the degrees implied by the original
        // orientation; for example, 90 stored plus 180 from the orientation gives 270.
        val rotation = file.rotation + MediaFileUtils.getRotationDegrees(file.originalOrientation)
        val imageFile = MediaFileStorage.getMediaFile(context, file, media.type)

        @DrawableRes val defaultPlaceholder = getMediaIconRes(media)
        // Stops before building a request bound to an Activity that has already been destroyed.
        if (context is Activity && context.isDestroyed) return
        // Decrypted media never goes to the disk cache.
        var request = ImageLoader.with(context)
            .load(imageFile)
            .thumbnail(0.25f)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .error(defaultPlaceholder)
            .listener(object : RequestListenerAdapter<Drawable>() {
                override fun onModelReady(model: Any) {
                    onSuccess?.invoke()
                }

                override fun onModelFailed(model: Any, e: Exception?) {
                    reportDecodeFailure(file, imageFile, e)
                }
            })
        // Mirroring alone still needs RotateFlipTransform even at zero rotation, and downscaling
        // runs first so the flip works on the smaller bitmap.
        if (rotation != 0 || MediaFileUtils.isMirrored(file.originalOrientation)) {
            Logger2.ErrorLogger.log("Applying rotation of $rotation degrees to ${file.id}, extra rotation: ${file.rotation}")
            request = request.transform(MultiTransformation(DownscaleBitmapTransform(), RotateFlipTransform(rotation, MediaFileUtils.isMirrored(file.originalOrientation))))
        } else {
            request = request.transform(DownscaleBitmapTransform())
        }
        // A null placeholder leaves the request's placeholder unset.
        if (placeholder != null) {
            request = request.placeholder(placeholder)
        }
        request.into(target)
    }

    fun getDefaultIconRes() = MenuIcons.defaultThumbnail

    /**
     * Divides the smaller screen side by the pixel size of 175 dp, floored at 1 px so the division
     * never divides by zero, then caps the result at 480 and doubles it for PREVIEW.
     */
    private fun computeTargetSize(context: Context, type: MediaType2): Int {
        val corners = DisplayUtils.dpToPx(context, 175).coerceAtLeast(1f)
        val displayMetrics = context.resources.displayMetrics
        val smallestSize = min(displayMetrics.widthPixels, displayMetrics.heightPixels)
        var targetSize = (smallestSize / corners).toInt()
        targetSize = min(targetSize, 480)
        if (type == MediaType2.PREVIEW) {
            targetSize *= 2
        }
        return targetSize
    }

    @DrawableRes
    private fun getMediaIconRes(media: Media, small: Boolean = false): Int {
        val mimeType = media.mimeType
        return when {
            MimeTypes.isImage(mimeType) -> getDefaultIconRes()
            MimeTypes.isVideo(mimeType) -> getDefaultIconRes()
            MimeTypes.isAudio(mimeType) -> if (small) MenuIcons.audioSmall else MenuIcons.audioLarge
            MimeTypes.isPdf(mimeType) -> if (small) MenuIcons.pdfSmall else MenuIcons.pdfLarge
            MimeTypes.isDocument(mimeType) -> if (small) MenuIcons.documentSmall else MenuIcons.documentLarge
            MimeTypes.isAudio(mimeType) -> if (small) MenuIcons.audioSmall else MenuIcons.audioLarge
            MimeTypes.isSpreadsheet(mimeType) -> if (small) MenuIcons.spreadsheetSmall else MenuIcons.spreadsheetLarge
            MimeTypes.isArchive(mimeType) -> if (small) MenuIcons.archiveSmall else MenuIcons.archiveLarge
            else -> if (small) MenuIcons.fileSmall else MenuIcons.fileLarge
        }
    }

    fun loadImage(
        context: Context,
        mediaFile: MediaFile,
        type: MediaType2,
        target: ImageView,
        @DrawableRes placeholder: Int?,
        @DrawableRes emptyIcon: Int?,
        onSuccess: (() -> Unit)?,
        blur: Boolean
    ) {
        val media = mediaFile.mediaList.firstOrNull { it.type == type }
        val originalMedia = MediaFileUtils.getOriginalMedia(mediaFile)
        // A plain photo, or a file with no rendition of the requested type, shows a static icon
        // instead of loading. CENTER_INSIDE keeps a type-specific icon whole, while the default or
        // a caller-given icon fills the view with CENTER_CROP.
        if ((mediaFile.isPlainPhoto || media == null) && originalMedia != null) {
            val iconResId = emptyIcon ?: getMediaIconRes(originalMedia)
            target.scaleType = if (iconResId != getDefaultIconRes() && emptyIcon == null)
                ImageView.ScaleType.CENTER_INSIDE
            else ImageView.ScaleType.CENTER_CROP
            target.setImageResource(iconResId)
            return
        }
        // With neither a rendition nor original media, only the placeholder is loaded, without any
        // transforms.
        if (media == null && originalMedia == null) {
            ImageLoader.with(context)
                .load(placeholder)
                .dontTransform()
                .into(target)
            return
        }

        // The two branches above cover every case where media is null, so this return only narrows
        // the type.
        val mediaSize = media ?: return
        val resolvedSize = resolveTargetSize(context, target, type, mediaSize.width, mediaSize.height)

        // Only legacy-migrated files fold the original orientation into rotation and mirroring;
        // other files use the stored rotation alone and are never mirrored.
        val rotation = if (mediaFile.isLegacyMigrated) {
            mediaFile.rotation + MediaFileUtils.getRotationDegrees(mediaFile.originalOrientation)
        } else {
            mediaFile.rotation
        }
        val mirrored = if (mediaFile.isLegacyMigrated) {
            MediaFileUtils.isMirrored(mediaFile.originalOrientation)
        } else {
            false
        }

        val fallbackResId = emptyIcon ?: getMediaIconRes(mediaSize)
        // The request model is a Mipmap built from the rendition's id, type, size and hash, with
        // PHOTO as the original type when no original media exists.
        val mipmap = Mipmap(
            mediaFile.id,
            mediaSize.type,
            MediaFileUtils.getOriginalMedia(mediaFile)?.type ?: MediaType2.PHOTO,
            mediaSize.dataSize,
            mediaSize.localHash,
            mediaSize.isUploadedAndVerified,
            mediaFile.isLegacyMigrated
        )
        // Disk caching is off but the memory cache stays on, and the override size comes from
        // resolveTargetSize.
        var request = ImageLoader.with(context)
            .load(mipmap)
            .priority(Priority.IMMEDIATE)
            .override(resolvedSize.width, resolvedSize.height)
            .thumbnail(0.25f)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(false)
            .error(fallbackResId)
            .listener(object : RequestListenerAdapter<Drawable>() {
                override fun onModelReady(model: Any) {
                    onSuccess?.invoke()
                }

                override fun onModelFailed(model: Any, e: Exception?) {
                    // The file reported is the stored one of the requested type, and it is
                    // resolved only when a failure happens.
                    val imageFile = MediaFileStorage.getMediaFile(context, mediaFile, type)
                    reportDecodeFailure(mediaFile, imageFile, e)
                }
            })

        // Transforms apply in list order: downscale, then rotate or flip, then blur, so the blur
        // runs on the final orientation.
        val transformations = mutableListOf<Transformation<Bitmap>>()
        transformations.add(DownscaleBitmapTransform())
        if (rotation != 0 || mirrored) {
            transformations.add(RotateFlipTransform(rotation, mirrored))
        }
        if (blur) {
            transformations.add(StackBlurTransform(100))
        }
        if (transformations.isNotEmpty()) {
            request = request.transform(MultiTransformation(transformations))
        }

        if (placeholder != null) {
            request = request.placeholder(placeholder)
        }
        request.into(target)
    }

    /**
     * The view's laid-out or measured size wins first, then positive layout-param sizes. A
     * dimension of 0, or a negative value such as MATCH_PARENT or WRAP_CONTENT, falls through to
     * the next source.
     */
    private fun resolveTargetSize(
        context: Context, target: ImageView, type: MediaType2, mediaWidth: Int, mediaHeight: Int
    ): Size {
        val widthFromView = target.width.takeIf { it > 0 } ?: target.measuredWidth.takeIf { it > 0 }
        val heightFromView = target.height.takeIf { it > 0 } ?: target.measuredHeight.takeIf { it > 0 }
        if (widthFromView != null && heightFromView != null) {
            return Size(widthFromView, heightFromView)
        }
        val widthFromLayout = target.layoutParams?.width?.takeIf { it > 0 }
        val heightFromLayout = target.layoutParams?.height?.takeIf { it > 0 }
        if (widthFromLayout != null && heightFromLayout != null) {
            return Size(widthFromLayout, heightFromLayout)
        }

        val maxTargetDimension = computeTargetSize(context, type).coerceAtLeast(1)
        // Unknown media dimensions give a square of the cap size.
        if (mediaWidth <= 0 || mediaHeight <= 0) {
            return Size(maxTargetDimension, maxTargetDimension)
        }
        // Scales the longer media side to the cap but never enlarges. A cap of 400 with 4000x3000
        // media gives scale 0.1 and 400x300, while 200x100 media keeps scale 1.
        val scale = (maxTargetDimension.toFloat() / max(mediaWidth, mediaHeight)).coerceAtMost(1f)
        val width = (mediaWidth * scale).toInt().coerceAtLeast(1)
        val height = (mediaHeight * scale).toInt().coerceAtLeast(1)
        return Size(width, height)
    }

    /**
     * Reads only the image bounds so the report can include dimensions. Any read or decode error
     * is caught and reported next to the load exception instead of being thrown.
     */
    private fun reportDecodeFailure(file: MediaFile, imageFile: File, e: Exception?) {
        var decodeException: Exception? = null
        var dimensions: Rect? = null
        try {
            imageFile.inputStream().use { dimensions = Bitmaps.decodeBounds(it) }
        } catch (e: Exception) {
            decodeException = e
        }
        // A missing file reports false and length 0, and dimensions stay null when decoding
        // failed.
        App.appConfig.track(AnalyticsEvent2.viewImageFailed,
            "media" to file.toString(),
            "file" to imageFile,
            "file exists" to imageFile.isFile,
            "file length" to imageFile.length(),
            "file dimensions" to dimensions,
            "exception" to e?.toString(),
            "decode exception" to decodeException?.toString()
        )
    }

}
