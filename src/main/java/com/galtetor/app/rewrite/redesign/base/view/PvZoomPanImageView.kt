/*
 * Displays a drawable through its own pan, zoom and rotation model rather than the ImageView
 * matrix, keeping the state in a mutable Viewport that onDraw turns into canvas translate, rotate
 * and clip calls. Touch input becomes one-finger pans and two-finger pinches, and both go through
 * updateViewport, which applies rubber-band resistance past the zoom limits and pushes the center
 * back inside the clip bounds. When a pinch ends, snapZoomToRange animates the zoom back into
 * [minZoom, maxZoom]. Double taps cycle zoom levels through animateZoomTo, and single taps are
 * reported after a delay so that a second tap can cancel them. fitImage sets the base fit when a
 * drawable with a different aspect ratio arrives, and updateViewportForSize rescales it when the
 * layout size changes or to preview a quarter-turn.
 */
package com.galtetor.app.rewrite.redesign.base.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import com.galtetor.app.rewrite.redesign.extensions.distanceBetween
import com.galtetor.app.rewrite.redesign.extensions.lerp
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import unnamed.ParallaxBinder
import unnamed.GravityTracker
import unnamed.R
import unnamed.normalize
import unnamed.toRelativeRect

class PvZoomPanImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatImageView(
    context, attrs, defStyle
) {
    companion object {
        /**
         * Default maxZoom, the offset added to minZoom in fill mode, and the scale of the zoom-in
         * resistance curve.
         */
        private const val MAX_ZOOM_MODIFIER = 5f
        /**
         * Used only as the largest overshoot allowed below minZoom in applyZoomResistance.
         */
        private const val MIN_ZOOM_MODIFIER = 1f
        /**
         * Milliseconds between wall-clock timestamps; the single-tap callback also waits this plus
         * 20 ms.
         */
        private const val DOUBLE_TAP_TIME = 200
        private const val ZOOM_AMOUNT_ON_DOUBLE_TAP = 2f
        private const val ZOOM_AMOUNT_ON_DOUBLE_TAP_FILL = 4f
    }

    /**
     * zeroZoomWidth/Height hold the drawable fitted into the view at zoom 1, centerX/Y hold the
     * image center in view pixels, and zoomModifier is an extra scale that refits a quarter-turned
     * image; instances are copied with copy() to serve as animation endpoints.
     */
    data class Viewport(
        var zeroZoomWidth: Float = 0f,
        var zeroZoomHeight: Float = 0f,
        var centerX: Float = 0f,
        var centerY: Float = 0f,
        var zoom: Float = 0f,
        var rotation: Float = 0f,
        var zoomModifier: Float = 1f
    ) {
        /**
         * Writes the blend into this instance, field by field through the lerp extension, so
         * rotation and zoomModifier animate together with position and zoom.
         */
        fun interpolate(progress: Float, start: Viewport, end: Viewport) {
            zeroZoomWidth = progress.lerp(start.zeroZoomWidth, end.zeroZoomWidth)
            zeroZoomHeight = progress.lerp(start.zeroZoomHeight, end.zeroZoomHeight)
            centerX = progress.lerp(start.centerX, end.centerX)
            centerY = progress.lerp(start.centerY, end.centerY)
            zoom = progress.lerp(start.zoom, end.zoom)
            rotation = progress.lerp(start.rotation, end.rotation)
            zoomModifier = progress.lerp(start.zoomModifier, end.zoomModifier)
        }
    }

    /**
     * Only this class can replace the reference, but its fields are vars, so holders of the
     * reference can still mutate them.
     */
    var viewport = Viewport()
        private set
    /**
     * Center captured at ACTION_DOWN; a pan sets the center to this plus the total finger offset
     * since the down, not an incremental step.
     */
    private var initialCenterX: Float = 0f
    private var initialCenterY: Float = 0f
    /**
     * Zoom at the moment the pinch pointers were captured; each later move multiplies it by the
     * finger-distance ratio.
     */
    private var initialZoom: Float = 0f

    // Pinch midpoint relative to the zoomed viewport size, captured when the pinch starts
    private var pinchMidX: Float = 0f
    private var pinchMidY: Float = 0f
    /**
     * Stays 1 unless fillViewport, in which case fitting raises it so the image covers the whole
     * view.
     */
    private var minZoom = 1f
    private var maxZoom = MAX_ZOOM_MODIFIER

    /**
     * Finger positions when the pinch started; both being non-null means a pinch is in progress.
     */
    private var pointer1: PointF? = null
    private var pointer2: PointF? = null

    /**
     * Null during and after a pinch, which stops panning until the next ACTION_DOWN.
     */
    private var panStart: PointF? = null

    /**
     * Cancelled as soon as two fingers are down, so the pinch takes over from the snap-back.
     */
    private var bounceBackAnim: ValueAnimator? = null

    private var downTime: Long = 0
    private var upTime: Long = 0

    /**
     * Read by the delayed single-tap runnable; a quick second down or a double tap clears it
     * before the runnable runs.
     */
    private var checkSingleTap: Boolean = false
    private var singleTapListener: (() -> Unit)? = null

    private var fillViewport: Boolean = false
    private var doubleTapEnabled: Boolean = true

    private val zoomListeners: MutableList<(zoom: Float) -> Unit> = mutableListOf()
    private var onPanAndZoomListener: (() -> Unit)? = null
    /**
     * Created on first use by startSensorListening or stopSensorListening.
     */
    private val accelerometer: GravityTracker by lazy { GravityTracker(context) }
    private var parallaxEnabled: Boolean = false

    /**
     * Non-null while a rotation animation runs; rotateBy queues further calls behind it.
     */
    private var animatingRotation: ValueAnimator? = null
    /**
     * Consumed and cleared by the next fitImage, which takes only its center and zoom.
     */
    private var restoreViewport: Viewport? = null

    /**
     * Truncates the accumulated rotation, so four 90° turns report 360, not 0, and mid-animation
     * values are intermediate angles.
     */
    val rotationDegrees: Int
        get() = viewport.rotation.toInt()

    init {
        // recycle() returns the TypedArray after the two boolean attributes have been read.
        context.obtainStyledAttributes(attrs, R.styleable.PvZoomPanImageView, defStyle, 0).apply {
            fillViewport = getBoolean(R.styleable.PvZoomPanImageView_fillViewport, false)
            doubleTapEnabled = getBoolean(R.styleable.PvZoomPanImageView_doubleTapEnabled, true)
            recycle()
        }

        // Reacts only to size changes, so moving the view without resizing it leaves the viewport
        // alone.
        addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val newWidth = right - left
            val newHeight = bottom - top
            val oldWidth = oldRight - oldLeft
            val oldHeight = oldBottom - oldTop
            if (newWidth != oldWidth || newHeight != oldHeight) {
                updateViewportForSize(viewport, oldWidth.toFloat(), oldHeight.toFloat(), newWidth.toFloat(), newHeight.toFloat())
                invalidate()
            }
        }
    }

    /**
     * Refits the base size to the new dimensions and keeps both the zoomed image width and the
     * center's offset from the view middle, taken as a fraction of the zoomed size. Example: a
     * 2000x1000 image in a 1000x1000 view is width-limited to base 1000x500, and in fill mode
     * minZoom becomes 1000/500 = 2 and maxZoom 7.
     */
    fun updateViewportForSize(viewport: Viewport, oldWidth: Float, oldHeight: Float, newWidth: Float, newHeight: Float) {
        val drawable = getDrawable() ?: return
        val imageRatio = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat()
        val viewPortRatio = newWidth / newHeight

        // Captured before the base size is overwritten; zoomModifier is not part of this size.
        val oldZoomedVpWidth = viewport.zoom * viewport.zeroZoomWidth
        val oldZoomedVpHeight = viewport.zoom * viewport.zeroZoomHeight

        // A view relatively narrower than the image fits by width; otherwise it fits by height.
        if (viewPortRatio < imageRatio) {
            viewport.zeroZoomWidth = newWidth
            viewport.zeroZoomHeight = viewport.zeroZoomWidth / imageRatio
            if (fillViewport) {
                minZoom = newHeight / viewport.zeroZoomHeight
                maxZoom = minZoom + MAX_ZOOM_MODIFIER
                viewport.zoom = max(minZoom, viewport.zoom)
            }
        } else {
            viewport.zeroZoomHeight = newHeight
            viewport.zeroZoomWidth = viewport.zeroZoomHeight * imageRatio
            if (fillViewport) {
                minZoom = newWidth / viewport.zeroZoomWidth
                maxZoom = minZoom + MAX_ZOOM_MODIFIER
                viewport.zoom = max(minZoom, viewport.zoom)
            }
        }

        val relativeCenterX = viewport.centerX - (oldWidth / 2f)
        val relativeCenterY = viewport.centerY - (oldHeight / 2f)
        // A zero old size (viewport not yet fitted) falls back to a zero ratio, which puts the
        // center at the new view middle.
        val relativeRatioX = if (oldZoomedVpWidth != 0f) relativeCenterX / oldZoomedVpWidth else 0f
        val relativeRatioY = if (oldZoomedVpHeight != 0f) relativeCenterY / oldZoomedVpHeight else 0f

        // A zoom sitting exactly at minZoom follows the new minimum; any other zoom is recomputed
        // to keep the old zoomed width, e.g. old width 1500 over new base 1000 gives 1.5, floored
        // at minZoom.
        if (viewport.zoom != minZoom) {
            viewport.zoom = max(oldZoomedVpWidth / viewport.zeroZoomWidth, minZoom)
        }

        viewport.centerX = (newWidth / 2f) + (relativeRatioX * viewport.zoom * viewport.zeroZoomWidth)
        viewport.centerY = (newHeight / 2f) + (relativeRatioY * viewport.zoom * viewport.zeroZoomHeight)
    }

    /**
     * Changes only zoom and center; minZoom and rotation stay as they are, and nothing here
     * triggers a redraw.
     */
    fun resetViewport() {
        viewport.zoom = 1f
        viewport.centerX = width / 2f
        viewport.centerY = height / 2f
    }

    /**
     * Animates over 200 ms to a centered viewport at minZoom with the new rotation; a call made
     * during a running rotation re-runs once that animation ends.
     */
    fun rotateBy(degrees: Int) {
        if (animatingRotation != null) {
            animatingRotation?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    rotateBy(degrees)
                }
            })
            return
        }

        // Accepts only non-zero quarter-turn multiples: 90, -90 and 270 pass, while 45 and 360 are
        // ignored.
        if (degrees % 90 != 0 || degrees % 360 == 0) return

        val maxWidth = width.toFloat()
        val maxHeight = height.toFloat()
        val newRotation = viewport.rotation + degrees
        var zoomModifier = 1f
        // On a quarter-turn the image's on-screen width and height swap, so a copy is refitted to
        // swapped view dimensions. Example: a 1000x2000 view showing a 1000x2000 image refits to
        // base 500x1000 in 2000x1000, giving a zoomModifier of 0.5. In fill mode this call also
        // overwrites minZoom and maxZoom, which endVp then uses.
        if (newRotation.toInt() % 180 != 0) {
            // replace width/height & view bounding & scale to fill screen again
            val tempVp = viewport.copy()
            updateViewportForSize(tempVp, maxWidth, maxHeight, maxHeight, maxWidth)
            zoomModifier = tempVp.zeroZoomWidth / viewport.zeroZoomWidth
        }

        // The end state keeps the current base size, so only zoomModifier rescales the turned
        // image.
        val vpWidth = viewport.zeroZoomWidth
        val vpHeight = viewport.zeroZoomHeight

        val startVp = viewport.copy()
        val endVp = Viewport().run {
            this.zeroZoomWidth = vpWidth
            this.zeroZoomHeight = vpHeight
            this.centerX = maxWidth / 2f
            this.centerY = maxHeight / 2f
            this.zoom = this@PvZoomPanImageView.minZoom
            this.rotation = newRotation
            this.zoomModifier = zoomModifier
            this
        }
        // Each frame blends the whole viewport; clearing the reference on the final frame lets
        // later rotateBy calls run directly.
        this.animatingRotation = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 200
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                val step = it.animatedValue as Float
                viewport.interpolate(step, startVp, endVp)
                invalidate()
                if (step >= 1f) {
                    animatingRotation = null
                }
            }
            start()
        }
    }

    fun setParallaxEnabled(value: Boolean) {
        // Acts only on a change, so repeated calls neither restart nor release the tracker.
        if (parallaxEnabled != value) {
            parallaxEnabled = value
            if (value) {
                startSensorListening()
            } else {
                stopSensorListening()
            }
        }
    }

    fun startSensorListening() {
        // The callback checks the flag again and binds only if parallax is still enabled when it
        // runs.
        accelerometer.start { if (parallaxEnabled) ParallaxBinder.bind(this, accelerometer) }
    }

    fun stopSensorListening() {
        accelerometer.release()
        ParallaxBinder.unbind(this)
    }

    /**
     * Rubber band: an overshoot d becomes m = min(1, d/scale) and the result is m·e^-m·k·scale,
     * which peaks at 1/e. Below the range, minZoom 1 and value 0.5 give about 0.697, never lower
     * than minZoom − 0.368. Above the range, maxZoom 5 and value 10 give 5 + 10/e ≈ 8.68. Values
     * inside the range pass through unchanged.
     */
    fun applyZoomResistance(value: Float): Float {
        return when {
            // zoom out resistance
            value < minZoom -> {
                val distance = minZoom - value
                val k = 1f
                val maxResistance = MIN_ZOOM_MODIFIER
                val zoomModifier = min(1f, (distance / maxResistance))
                val resistanceModifier = zoomModifier / exp(zoomModifier)
                val resistance = resistanceModifier * k * maxResistance
                minZoom - resistance
            }

            // progressive zoom in resistance
            value > maxZoom -> {
                val distance = value - maxZoom
                val k = 2.0f
                val zoomModifier = min(1f, (distance / MAX_ZOOM_MODIFIER))
                val resistanceModifier = zoomModifier / (exp(zoomModifier))
                val resistance = resistanceModifier * k * MAX_ZOOM_MODIFIER
                maxZoom + resistance
            }

            else -> value
        }
    }

    /**
     * Image bounds in view pixels including zoomModifier, ignoring rotation and truncated by
     * toInt. Example: center (500,500), base 1000x500 and zoom 2 give (-500, 0, 1500, 1000).
     */
    fun getDisplayRect(): Rect {
        return viewport.run {
            val modifier = zoom * zoomModifier
            Rect(
                (centerX + (-zeroZoomWidth * modifier) * .5f).toInt(),
                (centerY + (-zeroZoomHeight * modifier) * .5f).toInt(),
                (centerX + (zeroZoomWidth * modifier) * .5f).toInt(),
                (centerY + (zeroZoomHeight * modifier) * .5f).toInt()
            )
        }
    }

    fun getVisibleRect(): RectF {
        // Derives the result from getDisplayRect and the view size through the extension helpers.
        return getDisplayRect().toRelativeRect(width, height).normalize()
    }

    /**
     * Keeps the image point under (middleX, middleY) fixed. Example: center 500, zoomed width 1000
     * and a tap at 750 give a ratio of 0.25, so zoom 2 targets a center of 750 − 0.25·2·1000 =
     * 250. Targets are computed once, each frame goes through updateViewport so clamping can bend
     * the path, and no reference is kept, so touches do not cancel it.
     */
    fun animateZoomTo(newZoom: Float, middleX: Float, middleY: Float) {
        val startCenterX = viewport.centerX
        val startCenterY = viewport.centerY
        val startZoom = viewport.zoom
        val zoomedVpWidth = viewport.zoom * viewport.zeroZoomWidth
        val zoomedVpHeight = viewport.zoom * viewport.zeroZoomHeight
        val pinchRatioX = (middleX - viewport.centerX) / zoomedVpWidth
        val pinchRatioY = (middleY - viewport.centerY) / zoomedVpHeight
        val newCenterX = middleX - (pinchRatioX * newZoom * viewport.zeroZoomWidth)
        val newCenterY = middleY - (pinchRatioY * newZoom * viewport.zeroZoomHeight)

        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 150
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                val zoomStep = it.animatedValue as Float
                val newCenterXCalc = startCenterX + (newCenterX - startCenterX) * zoomStep
                val newCenterYCalc = startCenterY + zoomStep * (newCenterY - startCenterY)
                val newZoomCalc = startZoom + (newZoom - startZoom) * zoomStep
                updateViewport(newCenterXCalc, newCenterYCalc, newZoomCalc)
                invalidate()
            }
            start()
        }
    }

    // Returns false when the center had to be moved back to keep the image within its bounds
    fun updateViewport(newCenterX: Float? = null, newCenterY: Float? = null, newZoom: Float? = null): Boolean {
        var centerX = newCenterX ?: viewport.centerX
        var centerY = newCenterY ?: viewport.centerY
        // Resistance is applied to the raw zoom before any bounds check.
        val zoom = applyZoomResistance(newZoom ?: viewport.zoom)
        var edgeFits = true

        when {
            // Below minZoom the image is centered rather than edge-clamped.
            zoom < minZoom -> {
                centerX = width / 2f
                centerY = height / 2f
                edgeFits = false
            }
            // The unrotated or half-turned case compares the image rectangle against the clip in
            // view axes.
            viewport.rotation.toInt() % 180 == 0 -> {
                val vpWidth = viewport.zeroZoomWidth * zoom * viewport.zoomModifier
                val vpHeight = viewport.zeroZoomHeight * zoom * viewport.zoomModifier
                val vpWidthHalf = vpWidth / 2f
                val vpHeightHalf = vpHeight / 2f
                val vpRect = RectF(centerX - vpWidthHalf, centerY - vpHeightHalf, vpWidth + (centerX - vpWidthHalf), vpHeight + (centerY - vpHeightHalf))
                val clipRect: RectF
                // Fill mode clamps to the view edges; otherwise it clamps to the zoom-1 fitted
                // rectangle centered in the view.
                if (fillViewport) {
                    clipRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
                } else {
                    clipRect = RectF(
                        (width - viewport.zeroZoomWidth) / 2f,
                        (height - viewport.zeroZoomHeight) / 2f,
                        (width + viewport.zeroZoomWidth) / 2f,
                        (height + viewport.zeroZoomHeight) / 2f
                    )
                }

                // An image edge may not come inside the matching clip edge. Example: clip 0..1000,
                // image width 2000 and center 1200 put the left edge at 200, so the center moves
                // to 1000. When the image is smaller than the clip, both checks fire and
                // right/bottom wins.
                if (vpRect.left > clipRect.left) {
                    centerX = clipRect.left + vpWidthHalf
                    edgeFits = false
                }
                if (vpRect.right < clipRect.right) {
                    centerX = clipRect.right - vpWidthHalf
                    edgeFits = false
                }
                if (vpRect.top > clipRect.top) {
                    centerY = clipRect.top + vpHeightHalf
                    edgeFits = false
                }
                if (vpRect.bottom < clipRect.bottom) {
                    centerY = clipRect.bottom - vpHeightHalf
                    edgeFits = false
                }
            }
            else -> {
                val vpWidth = viewport.zeroZoomWidth * zoom * viewport.zoomModifier
                val vpHeight = viewport.zeroZoomHeight * zoom * viewport.zoomModifier
                val vpWidthHalf = vpWidth / 2f
                val vpHeightHalf = vpHeight / 2f
                // proxying height/width for rotated vp
                val vpRect = RectF(centerX - vpHeightHalf, centerY - vpWidthHalf, vpHeight + (centerX - vpHeightHalf), vpWidth + (centerY - vpWidthHalf))
                // Quarter-turned: the clip uses swapped base sizes times zoomModifier, matching
                // the turned fit from rotateBy.
                val clipWidth = (viewport.zeroZoomHeight * viewport.zoomModifier)
                val clipHeight = (viewport.zeroZoomWidth * viewport.zoomModifier)
                val clipRect = RectF((width - clipWidth) / 2f, (height - clipHeight) / 2f, (width + clipWidth) / 2f, (height + clipHeight) / 2f)

                if (vpRect.left > clipRect.left) {
                    centerX = clipRect.left + vpHeightHalf
                    edgeFits = false
                }
                if (vpRect.right < clipRect.right) {
                    centerX = clipRect.right - vpHeightHalf
                    edgeFits = false
                }
                if (vpRect.top > clipRect.top) {
                    centerY = clipRect.top + vpWidthHalf
                    edgeFits = false
                }
                if (vpRect.bottom < clipRect.bottom) {
                    centerY = clipRect.bottom - vpWidthHalf
                    edgeFits = false
                }
            }
        }

        // Listeners fire only on a real change, receive the post-resistance zoom, and run before
        // the fields are written.
        if (viewport.zoom != zoom) {
            zoomListeners.forEach { it.invoke(zoom) }
        }
        viewport.centerX = centerX
        viewport.centerY = centerY
        viewport.zoom = zoom
        return edgeFits
    }

    /**
     * super.onDraw is not called, so scaleType and the image matrix have no effect; the origin
     * moves to the image center, rotates, and clips to the scaled image rectangle.
     */
    override fun onDraw(canvas: Canvas) {
        val vpWidth = viewport.zoom * viewport.zoomModifier * viewport.zeroZoomWidth
        val vpHeight = viewport.zoom * viewport.zoomModifier * viewport.zeroZoomHeight
        val vpLeft = -vpWidth / 2f
        val vpRight = vpLeft + vpWidth
        val vpTop = -vpHeight / 2f
        val vpBottom = vpTop + vpHeight
        canvas.translate(viewport.centerX, viewport.centerY)
        canvas.rotate(viewport.rotation, 0f, 0f)
        canvas.clipRect(vpLeft, vpTop, vpRight, vpBottom)

        drawable?.apply {
            try {
                // Bounds are centered on the rotated origin and truncated to ints.
                bounds = Rect(vpLeft.toInt(), vpTop.toInt(), vpRight.toInt(), vpBottom.toInt())
                draw(canvas)
            } catch (e: Throwable) {
                // drawing failures are ignored
            }
        }
    }

    /**
     * Every event is consumed; exactly two pointers mean pinch handling, and any other count takes
     * the pan and tap path.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when {
            event.pointerCount == 2 -> {
                // The pinch takes over: the snap-back stops, the pan anchor is dropped, and the
                // parent may not intercept.
                bounceBackAnim?.cancel()
                panStart = null
                parent?.requestDisallowInterceptTouchEvent(true)

                when (event.actionMasked) {
                    MotionEvent.ACTION_MOVE -> {
                        // The first two-pointer move only captures the start state, and later
                        // moves apply the zoom.
                        if (pointer1 != null && pointer2 != null) {
                            val distanceBetweenPointers = pointer1!!.distanceBetween(pointer2!!)
                            val distanceX = event.getX(1) - event.getX(0)
                            val distanceY = event.getY(1) - event.getY(0)
                            val distanceBetweenTouches = sqrt(distanceX * distanceX + distanceY * distanceY)
                            // Ratio of the current to the starting finger distance, e.g. 200 px
                            // growing to 300 px gives 1.5.
                            val scaleFactor = distanceBetweenTouches / distanceBetweenPointers

                            val pinchMidX = (event.getX(0) + event.getX(1)) / 2f
                            val pinchMidY = (event.getY(0) + event.getY(1)) / 2f

                            // Subtracts the stored anchor fraction times the new zoomed size from
                            // the current midpoint, so moving both fingers also pans.
                            val newCenterX = pinchMidX - this.pinchMidX * initialZoom * scaleFactor * viewport.zeroZoomWidth
                            val newCenterY = pinchMidY - this.pinchMidY * initialZoom * scaleFactor * viewport.zeroZoomHeight
                            val newZoom = initialZoom * scaleFactor
                            updateViewport(newCenterX, newCenterY, newZoom)
                            invalidate()
                        } else {
                            initialZoom = viewport.zoom
                            if (pointer1 == null) {
                                pointer1 = PointF(event.getX(0), event.getY(0))
                            }
                            if (pointer2 == null) {
                                pointer2 = PointF(event.getX(1), event.getY(1))

                                val pinchMidX = (event.getX(0) + event.getX(1)) / 2f
                                val pinchMidY = (event.getY(0) + event.getY(1)) / 2f
                                val zoomedVpWidth = viewport.zoom * viewport.zeroZoomWidth
                                val zoomedVpHeight = viewport.zoom * viewport.zeroZoomHeight

                                // Anchor stored as a fraction of the zoomed image size, matching
                                // the comment above its field.
                                this.pinchMidX = (pinchMidX - viewport.centerX) / zoomedVpWidth
                                this.pinchMidY = (pinchMidY - viewport.centerY) / zoomedVpHeight
                            }
                        }
                        onPanAndZoomListener?.invoke()
                        return true
                    }

                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        pointer1 = null
                        pointer2 = null
                        snapZoomToRange()
                        return true
                    }
                }
                return true
            }

            else -> {
                // Pointers still recorded here mean the pinch just lost a finger, so the zoom
                // snaps back into range first.
                if (pointer1 != null && pointer2 != null) {
                    snapZoomToRange()
                }
                pointer1 = null
                pointer2 = null
                when (event.actionMasked) {
                    MotionEvent.ACTION_MOVE -> {
                        if (panStart != null) {
                            var pointXDelta = event.x - panStart!!.x
                            var pointYDelta = event.y - panStart!!.y
                            // When clamping moved the center, an edge has been hit and the parent
                            // may intercept the gesture again.
                            if (!updateViewport(initialCenterX + pointXDelta, initialCenterY + pointYDelta)) {
                                parent?.requestDisallowInterceptTouchEvent(false)
                            }
                            invalidate()
                        }
                    }

                    MotionEvent.ACTION_DOWN -> {
                        parent?.requestDisallowInterceptTouchEvent(true)
                        panStart = PointF(event.x, event.y)
                        initialCenterX = viewport.centerX
                        initialCenterY = viewport.centerY
                        downTime = System.currentTimeMillis()
                        // A new down within 200 ms of the last up cancels the pending single tap.
                        if (downTime - upTime < DOUBLE_TAP_TIME) {
                            checkSingleTap = false
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        val lastUpTime = upTime
                        upTime = System.currentTimeMillis()

                        // Two ups within 200 ms zoom at the second tap's position; a press under
                        // 100 ms schedules the single-tap check at 220 ms, and longer presses
                        // report nothing.
                        if (upTime - lastUpTime < DOUBLE_TAP_TIME) {
                            zoomOnTap(event.x, event.y)
                            checkSingleTap = false
                        } else if (upTime - downTime < 100) {
                            checkSingleTap = true
                            postDelayed({ runSingleTapCallback() }, DOUBLE_TAP_TIME + 20L)
                        }
                    }
                }
                return true
            }
        }
    }

    /**
     * Read only by fitImage, which runs only when setImageDrawable sees a changed aspect ratio.
     */
    fun setRestoreViewport(viewport: Viewport) {
        this.restoreViewport = viewport
    }

    private fun runSingleTapCallback() {
        if (checkSingleTap) {
            singleTapListener?.invoke()
        }
    }

    /**
     * Resets rotation and zoomModifier, takes center and zoom from restoreViewport or the view
     * middle at zoom 1, and then fits the base size.
     */
    private fun fitImage() {
        val drawable = this.drawable ?: return

        viewport.run {
            centerX = restoreViewport?.centerX ?: (width / 2f)
            centerY = restoreViewport?.centerY ?: (height / 2f)
            zoom = restoreViewport?.zoom ?: 1f
            rotation = 0f
            zoomModifier = 1f
            restoreViewport = null
        }

        val vw = width.toFloat()
        val vh = height.toFloat()
        val viewPortRatio = vw / vh
        val imageRatio = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat()

        if (viewPortRatio < imageRatio) {
            viewport.zeroZoomWidth = vw
            viewport.zeroZoomHeight = viewport.zeroZoomWidth / imageRatio
            if (fillViewport) {
                // Equals viewHeight divided by the fitted height, the same minimum
                // updateViewportForSize computes; a restored zoom below it is raised.
                minZoom = height / (width / imageRatio)
                maxZoom = minZoom + MAX_ZOOM_MODIFIER
                viewport.zoom = max(minZoom, viewport.zoom)
            }
        } else {
            viewport.zeroZoomHeight = vh
            viewport.zeroZoomWidth = viewport.zeroZoomHeight * imageRatio
            if (fillViewport) {
                minZoom = width / (height * imageRatio)
                maxZoom = minZoom + MAX_ZOOM_MODIFIER
                viewport.zoom = max(minZoom, viewport.zoom)
            }
        }

        invalidate()
    }

    fun clearImage() {
        // Calls super directly because the override ignores null; the viewport apart from rotation
        // stays as it is.
        super.setImageDrawable(null)
        viewport.rotation = 0f
    }

    override fun setImageDrawable(drawable: Drawable?) {
        // A null drawable is ignored entirely.
        if (drawable != null) {
            val oldDrawable = this.drawable
            val oldRatio = if (oldDrawable != null) oldDrawable.intrinsicWidth.toFloat() / oldDrawable.intrinsicHeight.toFloat() else 0f
            val newRatio = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat()
            // Ratios within 2% keep the current viewport, e.g. old 1.5 and new 1.52 give 0.013;
            // with no old drawable the old ratio is 0 and the result 1, so the image is refitted.
            val doNotReFit = abs(1f - oldRatio / newRatio) < 0.02f
            super.setImageDrawable(drawable)
            if (!doNotReFit) { fitImage() }
            invalidate()
            // Schedules one more redraw 300 ms later.
            postDelayed({
                invalidate()
            }, 300L)
        }
    }

    /**
     * No-op when already in range; otherwise it animates the zoom over 150 ms through
     * updateViewport, so the center is re-clamped each frame and the reference is cleared on the
     * final frame.
     */
    fun snapZoomToRange() {
        val endZoom = max(minZoom, min(maxZoom, viewport.zoom))
        if (viewport.zoom != endZoom) {
            val startZoom = viewport.zoom
            bounceBackAnim = ValueAnimator.ofFloat(startZoom, endZoom).apply {
                duration = 150
                interpolator = DecelerateInterpolator()
                addUpdateListener {
                    val zoom = it.animatedValue as Float
                    updateViewport(null, null, zoom)
                    invalidate()
                    if (it.animatedFraction >= 1f) {
                        bounceBackAnim = null
                    }
                }
                start()
            }
        }
    }

    fun setOnPanAndZoomListener(onPanAndZoom: () -> Unit) {
        // Called on every two-finger move, including the one that captures the pinch start.
        this.onPanAndZoomListener = onPanAndZoom
    }

    fun setOnTapListener(listener: () -> Unit) {
        singleTapListener = listener
    }

    fun setOnZoomListener(listener: (zoom: Float) -> Unit) {
        // Each call appends another listener, and every registered listener is called on each zoom
        // change.
        zoomListeners.add(listener)
    }

    /**
     * Steps through minZoom, 2 and 4 by exact float match, skipping 2 when it lies below minZoom;
     * any other zoom goes back to minZoom.
     * minZoom is checked first, so it wins when it equals 2.
     */
    fun zoomOnTap(x: Float, y: Float) {
        if (doubleTapEnabled) {
            when (viewport.zoom) {
                // Examples: minZoom 1 goes to 2; a fill minZoom of 2.5 goes to max(2.5, 4) = 4;
                // minZoom 5 gives max(5, 4) = 5, so the zoom stays put.
                minZoom -> animateZoomTo(if (minZoom < ZOOM_AMOUNT_ON_DOUBLE_TAP) ZOOM_AMOUNT_ON_DOUBLE_TAP else max(minZoom, ZOOM_AMOUNT_ON_DOUBLE_TAP_FILL), x, y)
                ZOOM_AMOUNT_ON_DOUBLE_TAP -> animateZoomTo(ZOOM_AMOUNT_ON_DOUBLE_TAP_FILL, x, y)
                else -> animateZoomTo(minZoom, x, y)
            }
        }
    }
}
