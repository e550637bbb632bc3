/*
 * An image view that shows one downloaded media item with zoom and rotation handled by a
 * PhotoViewAttacher. setViewableMedia is the entry point. It cancels pending work, then either
 * plays the original file as a GifDrawable or, for other media, resolves a preview and final
 * variant and hands them to loadResolutions. Every subscription goes into one CompositeDisposable,
 * which is cleared on each new media and on detach. The placeholder paint, text and drawable live
 * in the companion object, so all instances share them. Rotation is animated by an inner Animation
 * that drives the attacher frame by frame.
 */
package com.galtetor.app.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.Transformation
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.galtetor.app.App
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.io.InputStream
import java.util.concurrent.Future
import pl.droidsonroids.gif.GifDrawable
import unnamed.AnalyticsEvents
import unnamed.Bitmaps
import unnamed.DensityUtils
import unnamed.DownloadTask
import unnamed.ExifUtils
import unnamed.MediaVariant
import unnamed.MimeTypes
import com.github.chrisbanes.photoview.PhotoViewAttacher
import unnamed.ResourceIds
import unnamed.StreamCloser
import unnamed.ThumbnailUtil
import unnamed.subscribeSingleTracked
import unnamed.subscribeSingleTrackedWithCallbacks

class ViewableMediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * Cleared whenever new media is set and on detach, so results from a previous item's
     * subscriptions cannot reach this view.
     */
    private val disposables = CompositeDisposable()
    val photoViewAttacher: PhotoViewAttacher
    /**
     * True while a request from loadResolutions or checkPreviewAvailable is in flight; its
     * onSuccess or onComplete callback sets it back to false, as does setViewableMedia.
     */
    var previewLoading: Boolean = false
        private set
    var gifDrawable: GifDrawable? = null
    var gifSpeedFactor: Float = 1.0f
        set(value) {
            field = value
            gifDrawable?.setSpeed(value)
        }

    /**
     * Cancelled with interruption when new media is set and when the view is detached.
     */
    var loadFuture: Future<*>? = null
    var media: DownloadTask? = null
    /**
     * Reused by onDraw to measure the placeholder text, so no Rect is allocated per frame.
     */
    var textBounds = Rect()

    init {
        disposables.clear()
        drawingCacheBackgroundColor = Color.TRANSPARENT
        // The attacher drives this view's image matrix, so later rotation and update calls go
        // through it rather than through the view.
        photoViewAttacher = PhotoViewAttacher(this)
        photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER)
        photoViewAttacher.setRotationTo(0f)
        // The companion fields are filled only while null or empty, so the first instance built
        // sets them from its own context and later instances reuse them.
        if (placeholderPaint == null) {
            placeholderPaint = Paint()
            placeholderPaint!!.color = Color.WHITE
            placeholderPaint!!.style = Paint.Style.FILL
            // The text size is 20sp converted to pixels for this context's density.
            placeholderPaint!!.textSize = DensityUtils.spToPx(context, 20).toFloat()
        }
        if (TextUtils.isEmpty(placeholderText)) {
            placeholderText = context.getString(ResourceIds.issue_preview_image)
        }
        if (placeholderDrawable == null) {
            placeholderDrawable = ColorDrawable(Color.TRANSPARENT)
        }
        // gifDrawable is still null here, so the setter only stores the value.
        gifSpeedFactor = 1.0f
    }

    /**
     * Requires media to be set, because media!! throws otherwise. A null finalRes records a
     * failure event and shows the placeholder instead of building a request.
     */
    fun loadResolutions(previewRes: MediaVariant?, finalRes: MediaVariant?) {
        if (MimeTypes.isGif(media!!.hash)) return // Gifs are loaded by setViewableMedia
        if (finalRes == null) {
            App.appConfig.trackEvent(AnalyticsEvents.viewImageFailed, "media" to media.toString(), "exception" to "No resolutions exist")
            setImageDrawable(placeholderDrawable)
            return
        }

        val request = ThumbnailUtil.generator.createMediaView(media!!, finalRes)
        // With preview PREVIEW and final ORIGINAL, the preview file is shown while the original
        // loads. When both are the same variant, no thumbnail is added.
        if (previewRes != null && previewRes != finalRes) request.thumbnail(media!!.file(previewRes))
        previewLoading = true
        request.build()
            .placeholder(placeholderDrawable)
            .onSuccess { previewLoading = false; photoViewAttacher.setRotationTo(ExifUtils.rotationDegrees(media!!.retryCount)); photoViewAttacher.update() }
            .onError { ex ->
                run {
                    // On error the final file is opened again only to read its dimensions for the
                    // analytics event. Any failure is kept in decodeException, and the stream is
                    // closed in finally.
                    val file = media!!.file(finalRes)
                    var stream: InputStream? = null
                    var dimensions: Rect? = null
                    var decodeException: Exception? = null
                    try {
                        stream = App.session.createAccountStore().openFileStream(file!!)
                        dimensions = Bitmaps.dimensions(stream)
                    } catch (e: Exception) {
                        decodeException = e
                    } finally {
                        StreamCloser.closeQuietly(stream)
                    }
                    App.appConfig.trackEvent(AnalyticsEvents.viewImageFailed,
                        "media" to media.toString(),
                        "file" to file,
                        "file exists" to file.isFile,
                        "file length" to file.length(),
                        "file dimensions" to dimensions,
                        "exception" to ex.toString(),
                        "decode exception" to (decodeException?.toString() ?: "null"))
                }
            }
            .into(this)
    }

    /**
     * Cancels pending loads and subscriptions and recycles the GIF's native frame memory. The
     * gifDrawable reference itself is kept.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        loadFuture?.cancel(true)
        disposables.clear()
        gifDrawable?.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        if (isInEditMode) {
            super.onDraw(canvas)
            return
        }
        super.onDraw(canvas)
        // Draws the placeholder text while a GIF item has no drawable, either before it loads or
        // after its load failed.
        if (media != null && MimeTypes.isGif(media!!.hash) && gifDrawable == null) {
            placeholderPaint!!.getTextBounds(placeholderText!!, 0, placeholderText!!.length, textBounds)
            // Subtracting the bounds' centre centres the text. For example, with a width of 400, a
            // height of 200, centerX 50 and centerY -8, the text is drawn at x=150 with its
            // baseline at y=108.
            canvas.drawText(placeholderText!!, (width / 2).toFloat() - textBounds.centerX(), (height / 2).toFloat() - textBounds.centerY(), placeholderPaint!!)
        }
    }

    /**
     * Does nothing when media is null. When the PREVIEW variant is available it loads that;
     * otherwise it records a failure and shows the placeholder.
     */
    fun checkPreviewAvailable() {
        media?.isAvailableAsync(MediaVariant.PREVIEW)?.let { single ->
            single.subscribeSingleTracked(disposables) { available ->
                if (available) {
                    val request = ThumbnailUtil.generator.createMediaView(media!!, MediaVariant.PREVIEW)
                    previewLoading = true
                    request.build().placeholder(placeholderDrawable).onComplete { previewLoading = false; photoViewAttacher.update() }.into(this)
                } else {
                    App.appConfig.trackEvent(AnalyticsEvents.viewImageFailed, "media" to media.toString(), "exception" to "No resolutions exist")
                    setImageDrawable(placeholderDrawable)
                }
            }
        }
    }

    fun setViewableMedia(media: DownloadTask) {
        this.media = media
        previewLoading = false
        // Stale work is cancelled before new subscriptions start, so an earlier item's result
        // cannot replace this one's image.
        loadFuture?.cancel(true)
        disposables.clear()
        if (MimeTypes.isGif(media.hash)) {
            media.isAvailableAsync(MediaVariant.ORIGINAL).subscribeSingleTracked(disposables) { available ->
                val single = if (!available) {
                    // While the original GIF is still downloading, a still preview is shown if one
                    // exists.
                    checkPreviewAvailable()
                    // lastOrError waits for the progress stream to finish and then opens the file.
                    // If the stream completes without a value, the error callback runs.
                    media.observeProgress(MediaVariant.ORIGINAL).lastOrError().map { _: Float ->
                        // Ignore the return value of progress
                        GifDrawable(App.session.createAccountStore().openInputStream(media.file(MediaVariant.ORIGINAL)))
                    }
                } else {
                    Single.fromCallable { GifDrawable(App.session.createAccountStore().openInputStream(media.file(MediaVariant.ORIGINAL))) }
                }
                single.subscribeSingleTrackedWithCallbacks(disposables, { gif ->
                    gifDrawable = gif
                    setImageDrawable(gif)
                    photoViewAttacher.setRotationTo(ExifUtils.rotationDegrees(media.retryCount))
                    photoViewAttacher.update()
                    gif.start()
                }, {
                    // Leaving gifDrawable null keeps onDraw painting the placeholder text.
                    gifDrawable = null
                })
            }
        } else {
            gifDrawable = null
            // Empty media starts no load, so the current image stays as it is.
            if (media.isEmpty()) return
            resolveResolutions().subscribeSingleTracked(disposables) { resolutions ->
                loadResolutions(resolutions.first, resolutions.second)
            }
        }
    }

    fun resolveResolutions(): Single<Pair<MediaVariant?, MediaVariant?>> {
        // Prefers PREVIEW, then THUMBNAIL, as the preview. The final variant is ORIGINAL only when
        // that file exists and the item is not a video. For a video with a ready thumbnail the
        // result is (THUMBNAIL, THUMBNAIL); when nothing is ready and there is no original, it is
        // (null, null).
        return Single.fromCallable<Pair<MediaVariant?, MediaVariant?>> {
            val previewRes = when {
                media?.isReady(MediaVariant.PREVIEW) == true -> MediaVariant.PREVIEW
                media?.isReady(MediaVariant.THUMBNAIL) == true -> MediaVariant.THUMBNAIL
                else -> null
            }

            val originalFile = media?.file(MediaVariant.ORIGINAL)
            val finalRes = if (originalFile != null && originalFile.exists() && !MimeTypes.isVideo(media?.hash ?: "")) MediaVariant.ORIGINAL else previewRes
            previewRes to finalRes
        }
    }

    /**
     * After the 250 ms animation the end listener sets the exact final angle without wrapping it.
     * For example, start 270 with offset 180 sets 450.
     */
    fun animateRotation(startRotation: Int, offset: Int) {
        synchronized(this) {
            val animation: Animation = RotationAnimation(startRotation, offset)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    photoViewAttacher.setRotationTo(startRotation.toFloat() + offset)
                    photoViewAttacher.update()
                }

                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationStart(animation: Animation) {}
            })
            startAnimation(animation)
        }
    }

    /**
     * Each frame sets the rotation to (start + offset × t) mod 360. For example, start 90, offset
     * 90 and t 0.5 give 135. fillAfter keeps the last frame applied.
     */
    inner class RotationAnimation(var startRotation: Int, var offset: Int) : Animation() {
        var endRotation: Int = startRotation + offset

        init {
            interpolator = DecelerateInterpolator()
            duration = 250L
            repeatCount = 0
            fillAfter = true
        }

        public override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            super.applyTransformation(interpolatedTime, t)
            val rotation = startRotation + offset * interpolatedTime
            photoViewAttacher.setRotationTo(rotation % 360)
            // Float equality holds only when the interpolated time reaches 1, at the last frame.
            if (endRotation.toFloat() == rotation) {
                this@ViewableMediaView.clearAnimation()
            }
            this@ViewableMediaView.invalidate()
        }
    }

    /**
     * JvmField exposes these shared placeholder values as static fields to Java callers.
     */
    companion object {
        @JvmField
        var placeholderText: String? = null

        @JvmField
        var placeholderPaint: Paint? = null

        @JvmField
        var placeholderDrawable: ColorDrawable? = null
    }
}
