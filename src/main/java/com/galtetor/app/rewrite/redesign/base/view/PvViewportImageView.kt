/*
 * ImageView that, once a PvZoomPanImageView.Viewport is set, draws its drawable itself, scaled by
 * the viewport zoom, centered on the viewport center and clipped to that rectangle; with no
 * viewport it draws normally. The base size it scales is the drawable aspect-fitted into the view,
 * recomputed by a layout listener when the size changes and by setImageDrawable when the aspect
 * ratio changes. setImageDrawable keeps the current drawable when the new one has nearly the same
 * aspect ratio, unless the new one is wider in intrinsic pixels.
 */
package com.galtetor.app.rewrite.redesign.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs

class PvViewportImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : AppCompatImageView(context, attrs, defStyle) {

    /**
     * The setter invalidates, so each viewport change triggers a redraw.
     */
    var viewport: PvZoomPanImageView.Viewport? = null
        set(value) {
            field = value
            invalidate()
        }

    override fun draw(canvas: Canvas) {
        val viewport = viewport
        if (viewport == null) {
            super.draw(canvas)
            return
        }

        // Example: zoom 2 with a fitted size of 300x200 gives a rectangle from (-300,-200) to
        // (300,200) around the viewport center.
        val scaledWidth = viewport.zoom * fittedWidth
        val scaledHeight = viewport.zoom * fittedHeight
        val x1 = -scaledWidth / 2f
        val x2 = x1 + scaledWidth
        val y1 = -scaledHeight / 2f
        val y2 = y1 + scaledHeight
        // Translating first makes the viewport center the origin, so the rectangle is symmetric
        // about it. super.draw is skipped on this path, so the view background is not drawn.
        canvas.translate(viewport.centerX, viewport.centerY)
        canvas.clipRect(x1, y1, x2, y2)
        // runCatching swallows any exception from setting bounds or drawing; the frame then just
        // lacks the image.
        drawable?.runCatching {
            setBounds(x1.toInt(), y1.toInt(), x2.toInt(), y2.toInt())
            draw(canvas)
        }
    }

    /**
     * Both start at 1, so a viewport set before any fit draws the image at one pixel times zoom.
     */
    private var fittedWidth = 1f
    private var fittedHeight = 1f

    init {
        addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val width = right - left
            val height = bottom - top
            // Refit only when the size actually changed
            if (width == oldRight - oldLeft && height == oldBottom - oldTop) {
                return@addOnLayoutChangeListener
            }
            fitSizeToBounds(
                newWidth = width.toFloat(),
                newHeight = height.toFloat(),
            )
        }
    }

    /**
     * Aspect-fits the drawable into the current width and height. Example: a 400x400 view with an
     * 800x400 drawable (ratio 2) gives viewRatio 1 < 2, so the fitted size is 400x200.
     */
    fun fitSizeToView() {
        val drawable = drawable
        if (drawable == null) return

        val viewRatio = width.toFloat() / height.toFloat()
        val drawableRatio = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat()

        if (viewRatio < drawableRatio) {
            // wider
            fittedWidth = width.toFloat()
            fittedHeight = fittedWidth / drawableRatio.toFloat()
        } else {
            // Taller
            fittedHeight = height.toFloat()
            fittedWidth = fittedHeight * drawableRatio.toFloat()
        }
        invalidate()
    }

    /**
     * Same fit as fitSizeToView, but with sizes passed in by the layout listener from the new
     * bounds.
     */
    fun fitSizeToBounds(newWidth: Float, newHeight: Float) {
        val drawable = drawable ?: return

        val drawableRatio = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat()
        val viewRatio = newWidth / newHeight

        if (viewRatio < drawableRatio) {
            // wider
            fittedWidth = newWidth
            fittedHeight = fittedWidth / drawableRatio.toFloat()
        } else {
            // Taller
            fittedHeight = newHeight
            fittedWidth = fittedHeight * drawableRatio.toFloat()
        }
        invalidate()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        // A null drawable is ignored entirely, so the view keeps its current image.
        if (drawable != null) {
            // With no current drawable the ratio is 0, so 1 - 0/otherRatio is 1, which fails the
            // 2% test and takes the replacing branch.
            val thisRatio = this.drawable?.let {
                it.intrinsicWidth.toFloat() / it.intrinsicHeight.toFloat()
            } ?: 0f
            val thisWidth = this.drawable?.intrinsicWidth ?: 0
            val otherRatio = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat()
            // Treats ratios within 2% as the same image. Example: current 1000x500 (2.0) and new
            // 500x251 (about 1.992) give about 0.004, so the new one is ignored because 500 <
            // 1000.
            if (abs(1 - thisRatio / otherRatio) < 0.02f) {
                // Looks like it's the same image (different sizes), ignore updating
                if (thisWidth < drawable.intrinsicWidth) {
                    // Allow updating if size increase
                    super.setImageDrawable(drawable)
                }
            } else {
                // The aspect ratio changed, so the fitted size is recomputed for the new drawable.
                super.setImageDrawable(drawable)
                fitSizeToView()
            }
            invalidate()
            // The follow-up invalidate runs 300 ms later.
            postDelayed(
                { // redraw once more shortly after the drawable changes
                    invalidate()
                }, 300
            )
        }

    }
}
