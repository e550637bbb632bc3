/*
 * Shows a video as a strip of thumbnails, with two drag handles that trim it and a marker for
 * playback position. The trimmed window is stored as the left and right margins of parentTop.
 * boundStart and boundEnd turn those margins into fractions of the thumbnail width, and each
 * accepted handle move reports them through boundListener. One touch listener on touchArea picks a
 * handler from where ACTION_DOWN lands and feeds it the rest of the gesture, while marker moves
 * are reported as 0..1 fractions through markerListener. Thumbnails are rebuilt when the file or
 * the size changes, and pending loads are cleared on detach.
 */
package com.galtetor.app.rewrite.redesign.gallery.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import com.galtetor.app.App
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import kotlin.math.max
import kotlin.math.min
import unnamed.LayoutIds
import unnamed.MediaFileCache
import unnamed.VideoTrimmerViewBinding
import unnamed.dpToPx
import unnamed.getOriginalMedia
import unnamed.hide
import unnamed.round
import unnamed.setMargins
import unnamed.show
import unnamed.subscribeSingleTracked

class PvVideoTrimmerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    private val binding: VideoTrimmerViewBinding
    private val disposables = CompositeDisposable()

    var boundListener: ((start: Float, end: Float) -> Unit)? = null
    var markerListener: ((offset: Float) -> Unit)? = null

    /**
     * Left margin as a fraction of the thumbnail width: width 1000 and leftMargin 250 read as
     * 0.25. The setter also shifts thumbnailsTop left by the same number of pixels.
     */
    var boundStart: Float
        get() {
            val params = binding.parentTop.layoutParams as? ViewGroup.MarginLayoutParams
            return ((params?.leftMargin ?: 0).toFloat() / binding.thumbnailsTop.width).round(2)
        }
        set(value) {
            val start = (value * binding.thumbnailsTop.width).toInt()
            binding.thumbnailsTop.translationX = -start.toFloat()
            binding.parentTop.setMargins(left = start)
        }

    /**
     * Measured from the right: width 1000 and rightMargin 100 give (1000 - 100) / 1000 = 0.9. The
     * setter writes only the right margin and does not translate the thumbnails.
     */
    var boundEnd: Float
        get() {
            val params = binding.parentTop.layoutParams as? ViewGroup.MarginLayoutParams
            return ((binding.thumbnailsTop.width - (params?.rightMargin ?: 0)).toFloat() / binding.thumbnailsTop.width).round(2)
        }
        set(value) {
            val width = binding.thumbnailsTop.width.toFloat()
            val end = (width - value * width).toInt()
            binding.parentTop.setMargins(right = end)
        }

    /**
     * Every assignment, including null, triggers updateThumbnails.
     */
    var mediaFile: MediaFile? = null
        set(value) {
            field = value
            updateThumbnails()
        }

    /**
     * Only sets the alpha here; the touch listener ignores all touches while this is false.
     */
    var interactionEnabled: Boolean = true
        set(value) {
            field = value
            if (value)
                binding.root.alpha = 1f
            else
                binding.root.alpha = 0.25f
        }

    init {
        inflate(context, LayoutIds.videoTrimmerView, this)
        binding = VideoTrimmerViewBinding.bind(this)

    }

    /**
     * Gesture state lives in locals captured by the nested handlers and the listener, so each
     * attach installs a fresh listener with reset state.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Handler of the region where the current gesture started.
        var touchedChild: ((View, MotionEvent) -> Unit)? = null
        // Recorded on ACTION_DOWN; each move is applied relative to these values, not to the
        // previous move.
        var startX = 0f
        var startMargin = 0

        fun handleStartHandleTouch(view: View, event: MotionEvent) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = event.x
                    val params = binding.parentTop.layoutParams as? ViewGroup.MarginLayoutParams
                    startMargin = params?.leftMargin ?: 0
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaX = event.x - startX
                    val margin = startMargin + deltaX.toInt()

                    // A drag that would make the left margin zero or negative is dropped entirely,
                    // not clamped.
                    if (margin <= 0) return

                    // Rejects moves that leave 8dp or less between the handles. With width 1000,
                    // rightMargin 150 and 8dp as 24px, a margin of 830 leaves 170, which is not
                    // above 174.
                    val max = binding.thumbnailsTop.width - margin
                    val params = binding.parentTop.layoutParams as? ViewGroup.MarginLayoutParams
                    if (max <= (params?.rightMargin ?: 0) + dpToPx(this, 8f))
                        return

                    // If the new start passes the marker, the marker is pushed to the start and
                    // its clamped fraction is reported.
                    if (binding.marker.translationX < margin) {
                        binding.marker.translationX = margin.toFloat()
                        val offset = min(max(binding.marker.translationX / binding.thumbnailsTop.width, 0f), 1f)

                        markerListener?.invoke(offset)
                    }

                    binding.thumbnailsTop.translationX = -margin.toFloat()
                    binding.parentTop.setMargins(left = margin)
                    boundListener?.invoke(boundStart, boundEnd)
                }
            }
        }

        fun handleEndHandleTouch(view: View, event: MotionEvent) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = event.x
                    val params = binding.parentTop.layoutParams as? ViewGroup.MarginLayoutParams
                    startMargin = params?.rightMargin ?: 0
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaX = event.x - startX
                    // Dragging right shrinks the right margin, hence the subtraction.
                    val margin = startMargin - deltaX.toInt()

                    if (margin <= 0) return

                    // handle->other-handle bounds check
                    val max = binding.thumbnailsTop.width - margin
                    val params = binding.parentTop.layoutParams as? ViewGroup.MarginLayoutParams
                    if (max <= (params?.leftMargin ?: 0) + dpToPx(this, 8f))
                        return

                    // This is the marker's distance from the right edge. If it lies inside the new
                    // right margin, the marker is pulled back to the end edge.
                    val xOffset = binding.thumbnailsTop.width - binding.marker.translationX
                    if (xOffset < margin) {
                        binding.marker.translationX = binding.thumbnailsTop.width - margin.toFloat()
                        val offset = min(max(binding.marker.translationX / binding.thumbnailsTop.width, 0f), 1f)

                        markerListener?.invoke(offset)
                    }

                    binding.parentTop.setMargins(right = margin)
                    boundListener?.invoke(boundStart, boundEnd)
                }
            }
        }

        fun handleScrubTouch(view: View, event: MotionEvent) {
            // Touch x is shifted left by 20dp before every comparison and before placing the
            // marker.
            val x = event.x - dpToPx(this, 20f).toInt()
            val params = binding.parentTop.layoutParams as? ViewGroup.MarginLayoutParams
            val leftThreshold = (params?.leftMargin ?: 0) + dpToPx(this, 2f)

            // Positions are accepted only from 2dp past the left margin up to 38dp inside the
            // right margin; anything outside is ignored for every action.
            if (x < leftThreshold) return

            val params2 = binding.parentTop.layoutParams as? ViewGroup.MarginLayoutParams
            val rightThreshold = binding.root.width - (params2?.rightMargin ?: 0) - dpToPx(this, 38f)

            if (x > rightThreshold) return

            // Shifted x over the thumbnail width, clamped to 0..1: x 450 on a 900px strip gives
            // 0.5.
            val playbackPosOffset = min(max(x / binding.thumbnailsTop.width, 0f), 1f)
            when (event.action) {
                // A tap reports the offset at once and animates the marker toward the spot, 3dp
                // left of x and kept within the strip.
                MotionEvent.ACTION_DOWN -> {
                    markerListener?.invoke(playbackPosOffset)
                    binding.marker.animate()
                        .translationX(
                            min(
                                max(
                                    0f,
                                    x - dpToPx(
                                        this,
                                        3f
                                    )
                                ),
                                binding.thumbnailsTop.width.toFloat()
                            )
                        ).setInterpolator(
                            AccelerateDecelerateInterpolator()
                        ).start()
                }
                MotionEvent.ACTION_MOVE -> {
                    markerListener?.invoke(playbackPosOffset)
                    // Dragging cancels any running tap animation before setting the position
                    // directly.
                    binding.marker.animate().cancel()
                    binding.marker.translationX = min(
                        max(0f, x - dpToPx(this, 3f)),
                        binding.thumbnailsTop.width.toFloat()
                    )
                }
            }
        }

        // Returns true for every event, even when disabled, so the rest of each gesture keeps
        // arriving here.
        binding.touchArea.setOnTouchListener { view, event ->
            if (!interactionEnabled) return@setOnTouchListener true

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // The hit regions on parentTop are 20dp strips at each edge for the handles,
                    // plus the inner area inset 2dp top and bottom for scrubbing. The first region
                    // that contains the point wins.
                    val leftBounds = Rect(
                        binding.parentTop.left,
                        binding.parentTop.top,
                        binding.parentTop.left + dpToPx(this, 20f).toInt(),
                        binding.parentTop.bottom
                    )

                    val rightBounds = Rect(
                        binding.parentTop.right - dpToPx(this, 20f).toInt(),
                        binding.parentTop.top,
                        binding.parentTop.right,
                        binding.parentTop.bottom
                    )

                    val centerBounds = Rect(
                        binding.parentTop.left + dpToPx(this, 20f).toInt(),
                        binding.parentTop.top + dpToPx(this, 2f).toInt(),
                        binding.parentTop.right - dpToPx(this, 20f).toInt(),
                        binding.parentTop.bottom - dpToPx(this, 2f).toInt()
                    )

                    when {
                        leftBounds.contains(event.x.toInt(), event.y.toInt()) -> touchedChild = ::handleStartHandleTouch
                        rightBounds.contains(event.x.toInt(), event.y.toInt()) -> touchedChild = ::handleEndHandleTouch
                        centerBounds.contains(event.x.toInt(), event.y.toInt()) -> touchedChild = ::handleScrubTouch
                    }

                    // A DOWN outside all three regions keeps the previous handler, which is null
                    // after an UP or CANCEL.
                    touchedChild?.invoke(view, event)
                }
                MotionEvent.ACTION_MOVE -> touchedChild?.invoke(view, event)
                // Cancel drops the handler without forwarding, while UP forwards first. None of
                // the handlers act on UP.
                MotionEvent.ACTION_CANCEL -> touchedChild = null
                MotionEvent.ACTION_UP -> {
                    touchedChild?.invoke(view, event)
                    touchedChild = null
                }
            }

            true
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears disposables, the container that loadThumbnails passes with each load.
        disposables.clear()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) {
            // Sizes thumbnailsTop to the same box, 38dp narrower and 8dp shorter, that
            // updateThumbnails requests, then reloads for the new size.
            binding.thumbnailsTop.layoutParams = LayoutParams(w - dpToPx(this, 38f).toInt(), h - dpToPx(this, 8f).toInt())
            updateThumbnails()
        }
    }

    private fun loadThumbnails(
        mediaFile: MediaFile,
        width: Int,
        height: Int,
        callback: (Bitmap) -> Unit
    ) {
        // The strip is built inside the Single; its scheduling and error handling depend on
        // subscribeSingleTracked.
        Single.fromCallable {
            createThumbnailStrip(mediaFile, height, width)
        }
            .subscribeSingleTracked(disposables) {
                callback(it)
            }
    }

    private fun updateThumbnails() {
        val mediaFile = mediaFile
        // With no file or before layout, both strips are cleared and the progress indicator is
        // shown; onSizeChanged reloads once a size exists.
        if (mediaFile == null || width <= 0 || height <= 0) {
            binding.thumbnailsTop.setImageBitmap(null)
            binding.thumbnailsBottom.setImageBitmap(null)
            binding.thumbnailProgress.show()

            return
        }

        // The same bitmap is set on both the top and bottom strips.
        loadThumbnails(mediaFile, width - dpToPx(this, 38f).toInt(), height - dpToPx(this, 8f).toInt()) {
            binding.thumbnailsTop.setImageBitmap(it)
            binding.thumbnailsBottom.setImageBitmap(it)
            binding.thumbnailProgress.hide()
        }
    }

    companion object {
        private fun createThumbnailStrip(mediaFile: MediaFile, outputHeight: Int, width: Int): Bitmap {
            // Missing media, duration, sample frame or bitmap config each throw
            // IllegalStateException.
            val media = mediaFile.getOriginalMedia() ?: throw IllegalStateException("Failed to get original media.")
            val renderFile = MediaFileCache.getMediaFile(App.instance, mediaFile.id, media.type)
            val retriever = MediaMetadataRetriever()
            try {
            retriever.setDataSource(renderFile.absolutePath)
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
                ?: throw IllegalStateException("Failed to retrieve duration metadata.")
            val frameSample = retriever.getFrameAtTime(0) ?: throw IllegalStateException("Failed to retrieve a frame for video.")
            // Frames are scaled to the output height with their aspect ratio kept, and only whole
            // frames that fit are counted. A 1920x1080 sample at height 100 is about 177.8 wide,
            // so 900px fits 5 frames and the bitmap is 888px wide.
            val scale = outputHeight * 1f / frameSample.height
            val outputWidth = frameSample.width * scale
            val nodesToDraw = (width / outputWidth).toInt()

            val requiredWidth = (nodesToDraw * outputWidth).toInt()
            val outputBitmap = Bitmap.createBitmap(requiredWidth, outputHeight, frameSample.config ?: throw IllegalStateException("Failed to create output bitmap."))

            val canvas = Canvas(outputBitmap)
            // The sampling interval in milliseconds: 10000 ms over 5 frames gives 2000.
            val step = duration / nodesToDraw

            var left = 0
            for (timeMs in 0L..duration step step) {
                // Times are in milliseconds and are converted to microseconds for the retriever. A
                // frame that cannot be read is skipped and does not advance left.
                retriever.getFrameAtTime(timeMs * 1000 /* ms to us */, MediaMetadataRetriever.OPTION_CLOSEST)?.also { frame ->
                    val right = outputWidth.toInt() + left
                    canvas.drawBitmap(
                        frame,
                        null,
                        Rect(
                            left,
                            0,
                            right,
                            outputHeight,
                        ),
                        null,
                    )
                    // Each sampled frame is recycled once drawn onto the strip.
                    frame.recycle()
                    left = right
                }
            }

            return outputBitmap
            } finally {
                // Runs even when a step above throws, so the retriever is always released.
                retriever.release()
            }
        }
    }

}
