/*
 * A touch layer for a video player that turns gestures into callbacks. A single tap toggles
 * controls. A double tap seeks back or forward on the outer quarters and zooms in the middle. A
 * long press holds speed 2 until release, and pinching and dragging zoom and pan. Scale and pan
 * offsets are kept here, clamped so a zoomed video cannot be dragged past its own edges, and
 * published through onTransformChange for a caller to apply. While zoomed, multi-touching or
 * speed-holding, the parent is told not to intercept the touches.
 */
package com.galtetor.app.rewrite.redesign.gallery.mediaviewer.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.viewpager2.widget.ViewPager2
import unnamed.TriFunction

class PvPlayerControlOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    var onControlVisibilityToggled: (() -> Unit)? = null
    var onSeekRequest: ((Long) -> Unit)? = null
    var onTransformChange: TriFunction<Float, Float, Float, Unit>? = null
    var onSpeedControlChange: ((Float) -> Unit)? = null
    var viewPager: ViewPager2? = null
    /**
     * Source video dimensions; only their ratio is used, and while either is 0 the fit box equals
     * the view.
     */
    var videoWidth = 0
    var videoHeight = 0

    /**
     * Zoom factor kept between 1 and 8 by pinching, where 1 is the fitted video; the pan offsets
     * are in view pixels.
     */
    private var scale = 1f
    private var translateX = 0f
    private var translateY = 0f

    /**
     * True from a long press until the next ACTION_UP or ACTION_CANCEL, while speed 2 is in
     * effect.
     */
    private var speedControlActive = false

    private var animator: ValueAnimator? = null

    private val scaleDetector = ScaleGestureDetector(context, ScaleListener())
    private val gestureDetector = GestureDetector(context, GestureListener())

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Any multi-touch, zoomed state or speed hold claims the touch stream so the parent does
        // not take over mid-gesture.
        if (event.pointerCount > 1 || scale > 1f || speedControlActive) {
            parent.requestDisallowInterceptTouchEvent(true)
        }

        // Lifting the finger ends the speed hold, reports speed 1 and consumes the event before
        // either detector sees it.
        if ((event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)
            && speedControlActive) {
            speedControlActive = false
            onSpeedControlChange?.invoke(1f)
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            return true
        }

        val handledByScale = scaleDetector.onTouchEvent(event)

        // Also let the gesture detector handle double tap / long press
        if (!scaleDetector.isInProgress) {
            // Skipped while pinching, so a two-finger gesture does not also produce taps, scrolls
            // or a long press.
            return gestureDetector.onTouchEvent(event) || handledByScale
        }
        return handledByScale
    }

    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean = true

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Multiplicative, so pinch steps compound: scale 2 with factor 1.5 gives 3, and
            // results outside 1 to 8 are clamped.
            scale *= detector.scaleFactor
            scale = scale.coerceIn(1f, 8f)
            applyTransform()
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            // A pinch that ends below 1.1, for example at 1.05, snaps back to scale 1 and also
            // clears any leftover pan.
            if (scale < 1.1f) {
                resetTransform()
            }
        }
    }

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onControlVisibilityToggled?.invoke()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Tap position as a fraction of width: below 0.25 seeks back, above 0.75 seeks
            // forward, and the middle toggles zoom.
            val x = e.x / width
            when {
                x < 0.25f -> onSeekRequest?.invoke(-10_000)
                x > 0.75f -> onSeekRequest?.invoke(10_000)
                scale > 1f -> animateScale(1f)
                else -> {
                    // computeMinScale is never below 1, so when the video already matches the
                    // view's aspect nothing happens.
                    val minScale = computeMinScale()
                    if (minScale > 1f) animateScale(minScale)
                }
            }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            // Not started during a pinch; the speed-2 request is undone with 1 when the finger
            // lifts in onTouchEvent.
            if (!scaleDetector.isInProgress) {
                speedControlActive = true
                onSpeedControlChange?.invoke(2f)
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            }
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dX: Float, dY: Float): Boolean {
            if (scale > 1f) {
                // Scroll distances are the previous position minus the current one, so subtracting
                // them moves the content with the finger.
                translateX -= dX
                translateY -= dY
                applyTransform()
                return true
            }
            return false
        }
    }

    private fun applyTransform() {
        val viewW = width.toFloat()
        val viewH = height.toFloat()
        // Fit box of the letterboxed video: a 1920x1080 video in a 1080x2340 view has aspect 1.78
        // > 0.46, so it fits to width as 1080x607.5.
        val (fitW, fitH) = if (videoWidth > 0 && videoHeight > 0) {
            val videoAspect = videoWidth.toFloat() / videoHeight
            if (videoAspect > viewW / viewH) viewW to (viewW / videoAspect)
            else (viewH * videoAspect) to viewH
        } else {
            viewW to viewH
        }

        // The pan limit is half the overflow: a 1080-wide fit at scale 2 is 2160 wide, allowing
        // ±540; an axis that does not overflow stays at 0.
        val maxX = if (fitW * scale > viewW) (fitW * scale - viewW) / 2 else 0f
        val maxY = if (fitH * scale > viewH) (fitH * scale - viewH) / 2 else 0f

        // Clamping here also pulls the offsets back in as scale shrinks, for example during
        // animateScale.
        translateX = translateX.coerceIn(-maxX, maxX)
        translateY = translateY.coerceIn(-maxY, maxY)

        onTransformChange?.invoke(scale, translateX, translateY)
    }

    private fun computeMinScale(): Float {
        // Returns the scale at which the fit box covers the view on both axes: a 1080x607.5 fit in
        // a 1080x2340 view needs 2340 / 607.5 ≈ 3.85.
        if (videoWidth <= 0 || videoHeight <= 0) return 1f
        val viewW = width.toFloat()
        val viewH = height.toFloat()
        val videoAspect = videoWidth.toFloat() / videoHeight
        return if (videoAspect > viewW / viewH) {
            (viewH * videoAspect) / viewW
        } else {
            viewW / (viewH * videoAspect)
        }
    }

    private fun resetTransform() {
        scale = 1f
        translateX = 0f
        translateY = 0f
        onTransformChange?.invoke(scale, translateX, translateY)
    }

    private fun animateScale(targetScale: Float) {
        // Cancels any running animation so only one animator writes scale and offsets; the new one
        // starts from the current values.
        animator?.cancel()
        val startScale = scale
        val startX = translateX
        val startY = translateY
        val endX = 0f
        val endY = 0f
        // Moves over 300 ms to the target scale with the pan going to 0; each step passes through
        // applyTransform, so the offsets stay clamped.
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                val fraction = it.animatedValue as Float
                scale = startScale + (targetScale - startScale) * fraction
                translateX = startX + (endX - startX) * fraction
                translateY = startY + (endY - startY) * fraction
                applyTransform()
            }
            start()
        }
    }

    companion object
}
