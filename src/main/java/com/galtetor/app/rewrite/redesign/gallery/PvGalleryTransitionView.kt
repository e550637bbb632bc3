/*
 * Draws a copy of an image moving between two screen rectangles. The two start methods work out
 * the start and end rectangles in screen coordinates, take a new drawable from the source view and
 * set the direction, and startAnimation turns both rectangles into this view's coordinates and
 * records the start time. Each onDraw then interpolates the rectangle, draws the drawable scaled
 * to cover it and clipped to it, reports progress and invalidates itself for the next frame. A
 * DOWN run resets when the move ends, while an UP run holds its last frame until transitionTimeout
 * has passed. Touch events reaching the view are consumed while it animates.
 */
package com.galtetor.app.rewrite.redesign.gallery

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.galtetor.app.rewrite.redesign.base.view.PvZoomPanImageView
import com.galtetor.app.rewrite.redesign.extensions.getBoundsOnScreen
import unnamed.MediaBadgeView
import unnamed.locationOnScreen
import kotlin.math.min

/**
 * Animates a copy of an image's drawable between two rectangles on screen.
 */
class PvGalleryTransitionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {
    /**
     * Kept in this view's own coordinates after startAnimation; onDraw reads them on every frame.
     */
    val startRect = Rect()
    val targetRect = Rect()

    /**
     * Milliseconds: the length of the move, and how long an UP run holds its final frame before it
     * resets.
     */
    var transitionDuration = 200L
    var transitionTimeout = 1000L

    /**
     * Called on each moving frame with progress from 0 to 1; it is not called during the hold.
     */
    var progressListener: ((Float) -> Unit)? = null

    var drawable: Drawable? = null
    /**
     * 0 means idle and any positive time means running, which is what isAnimating checks.
     */
    var startTime = 0L
    /**
     * Set when an UP run finishes moving; null while moving or idle.
     */
    var holdStartTime: Long? = null
    var rotationAngle = 0f

    /**
     * UP holds the final frame, DOWN resets as soon as the move ends.
     */
    var direction = Direction.UP

    /**
     * Run the animation using given coordinates relative the screen.
     */
    private fun startAnimation(startRect: Rect, targetRect: Rect) {
        // Screen coordinates become view-local by subtracting this view's screen position: a rect
        // at x = 300 with the view at x = 100 starts at x = 200.
        val viewPosition = locationOnScreen()
        this.startRect.set(startRect)
        this.startRect.offset(viewPosition[0] * -1, viewPosition[1] * -1)
        this.targetRect.set(targetRect)
        this.targetRect.offset(viewPosition[0] * -1, viewPosition[1] * -1)

        // Wall-clock start that onDraw measures progress from; invalidate starts the frame loop.
        startTime = System.currentTimeMillis()
        holdStartTime = null
        invalidate()
    }

    /**
     * Start the animation from a image view, using the contents of a view as the drawable.
     */
    fun startFromImageView(startView: ImageView, targetView: ImageView, additionalRotation: Int, progressListener: (Float) -> Unit) {
        // A new drawable from the constant state shares the source's image but has its own bounds,
        // so setBounds in onDraw does not move the source; it is null if the view has no drawable
        // or no constant state.
        this.drawable = startView.drawable?.constantState?.newDrawable()
        this.progressListener = progressListener

        val rect = startView.locationOnScreen()
        // Width over height of the image, or 1 when there is no drawable.
        val drawableRatio = drawable?.let { it.intrinsicWidth.toFloat() / it.intrinsicHeight.toFloat() } ?: 1f
        val viewRatio = startView.width.toFloat() / startView.height.toFloat()

        // The start is where the image actually shows inside the start view: a zoom view reports
        // its display rect, shifted here to the screen, and any other view gets a fit-centered
        // rect.
        val start = when (startView) {
            is PvZoomPanImageView -> startView.getDisplayRect().let {
                it.offset(rect[0], rect[1])
                it
            }
            else -> when {
                // Example: a 300x200 view (ratio 1.5) with a square image gives width 200 and
                // offset 50, so the rect spans x + 50 to x + 250 at full height.
                viewRatio >= drawableRatio -> {
                    val width = (startView.height * drawableRatio).toInt()
                    val horizontalOffset = (startView.width - width) / 2

                    Rect(
                        rect[0] + horizontalOffset,
                        rect[1],
                        rect[0] + horizontalOffset + width,
                        rect[1] + startView.height
                    )
                }
                else -> {
                    // Image taller than the view: full width, centered vertically; a 200x300 view
                    // with a square image gives height 200 and offset 50.
                    val height = (startView.width / drawableRatio).toInt()
                    val verticalOffset = (startView.height - height) / 2

                    Rect(
                        rect[0],
                        rect[1] + verticalOffset,
                        rect[0] + startView.width,
                        rect[1] + verticalOffset + height
                    )
                }
            }
        }

        // The end is the target view's whole bounds, and onDraw fits the drawable inside them.
        val end = targetView.getBoundsOnScreen()
        rotationAngle = additionalRotation.toFloat()
        direction = Direction.DOWN
        startAnimation(start, end)
    }

    enum class Direction {
        UP, DOWN;
    }

    /**
     * Start the animation from a media badge view, using the contents of the view as the drawable.
     */
    fun startFromView(startView: MediaBadgeView, parent: View, progressListener: (Float) -> Unit) {
        rotationAngle = startView.imageRotation
        this.drawable = startView.drawable?.constantState?.newDrawable()
        this.progressListener = progressListener
        val start = startView.getBoundsOnScreen()
        var drawableRatio = drawable?.let { it.intrinsicWidth.toFloat() / it.intrinsicHeight.toFloat() } ?: 1f
        // A quarter turn swaps the image's sides, so the ratio is inverted: 4:3 becomes 0.75.
        if (startView.imageRotation.toInt() % 180 != 0) drawableRatio = 1f / drawableRatio

        val rect = parent.locationOnScreen()
        // Fit-centers the image in the parent, using the parent's screen position.
        val end = parent.width.let { width ->
            parent.height.let { height ->
                val viewRatio = parent.width.toFloat() / parent.height.toFloat()

                when {
                    viewRatio >= drawableRatio -> {
                        val drawableWidth = (height * drawableRatio).toInt()
                        Rect(
                            rect[0] + (width - drawableWidth) / 2,
                            rect[1],
                            rect[0] + (width - drawableWidth) / 2 + drawableWidth,
                            rect[1] + height
                        )
                    }
                    else -> {
                        val drawableHeight = (width / drawableRatio).toInt()
                        Rect(
                            rect[0],
                            rect[1] + (height - drawableHeight) / 2,
                            rect[0] + width,
                            rect[1] + (height - drawableHeight) / 2 + drawableHeight
                        )
                    }
                }
            }
        }

        // For a quarter turn the fitted rect's width and height are swapped around its center;
        // because onDraw rotates the canvas about that center, the rotated drawing then fills the
        // fitted area, so a fitted 400x300 becomes 300x400.
        if (startView.imageRotation.toInt() % 180 != 0) {
            val xCenter = end.centerX()
            val yCenter = end.centerY()
            val oldWidth = end.width()
            val oldHeight = end.height()

            end.left = xCenter - oldHeight / 2
            end.right = xCenter + oldHeight / 2
            end.top = yCenter - oldWidth / 2
            end.bottom = yCenter + oldWidth / 2
        }

        // After the move the final frame stays on screen until reset or timeout.
        direction = Direction.UP
        startAnimation(start, end)
    }

    /**
     * Reset the view to be in a hidden state.
     */
    fun reset() {
        // Clearing the start time makes onDraw draw nothing and isAnimating return false; the
        // drawable and rects are kept.
        startTime = 0L
        holdStartTime = null
        rotationAngle = 0f
        invalidate()
    }

    /**
     * Check if this view is currently animating.
     */
    fun isAnimating(): Boolean {
        return startTime > 0
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (startTime > 0L) {
            // Example: 100 ms into a 200 ms move gives 0.5, and min keeps later frames at 1.
            val position = (System.currentTimeMillis() - startTime).toFloat() / transitionDuration
            val progress = min(1f, position)

            val start = startRect
            val end = targetRect
            // Each edge moves linearly from its start value to its target value.
            var left = start.left + (end.left - start.left) * progress
            var top = start.top + (end.top - start.top) * progress
            var right = start.right + (end.right - start.right) * progress
            var bottom = start.bottom + (end.bottom - start.bottom) * progress

            drawable?.also { drawable ->
                if (drawable !is BitmapDrawable || !drawable.bitmap.isRecycled) {
                    // Rotates about the rect's center before clipping, so the overflow from the
                    // cover scaling below is cut at the rect.
                    canvas.rotate(rotationAngle, (left + right) / 2f, (bottom + top) / 2f)
                    canvas.clipRect(left, top, right, bottom)

                    val ratio = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat()
                    val ourRatio = (right - left) / (bottom - top)

                    // Cover scaling keeps the image's ratio and grows it past the rect: a 100x100
                    // rect with ratio 2 gives width 200, with left moved 50 px to the left.
                    if (ratio >= ourRatio) {
                        val realWidth = (bottom - top) * ratio
                        val realLeft = left - (realWidth - (right - left)) * 0.5f
                        left = realLeft
                        right = realWidth + realLeft
                    } else {
                        val realHeight = (right - left) / ratio
                        val realTop = top - (realHeight - (bottom - top)) * 0.5f
                        top = realTop
                        bottom = realHeight + realTop
                    }

                    try {
                        drawable.setBounds(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
                        drawable.draw(canvas)
                    } catch (e: Throwable) {
                        // Drawing failures are ignored so the transition can continue.
                    }
                }
            }


            // While holding, the listener is not called; once transitionTimeout has passed since
            // the hold began the view resets, and the next frame then draws nothing.
            if (holdStartTime != null) {
                if ((System.currentTimeMillis() - (holdStartTime ?: 0L)) >= transitionTimeout) {
                    reset()
                }
                invalidate()
            } else {
                // Runs before the end checks, so the listener receives progress 1 exactly once, on
                // the last moving frame.
                progressListener?.invoke(progress)
                if (progress >= 1f) {
                    if (direction == Direction.UP) {
                        holdStartTime = System.currentTimeMillis()
                    } else {
                        reset()
                    }
                }
                invalidate()
            }
        }
    }

    /**
     * Disables touch during animations.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // While animating, touches reaching this view are consumed; otherwise they get the normal
        // view handling.
        return when {
            isAnimating() -> true
            else -> super.onTouchEvent(event)
        }
    }
}
