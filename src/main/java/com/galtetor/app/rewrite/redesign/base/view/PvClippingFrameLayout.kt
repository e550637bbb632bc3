/*
 * Clips its children to a rounded rectangle with a separate radius per corner, can paint a
 * matching rounded background, and can fix its own width or scale oversized children. Style
 * attributes supply the radii, with cornerRadius overriding all four, plus the background color,
 * clip mode and scale flag. onLayout rebuilds clipPath from the current size and radii.
 * dispatchDraw then clips child drawing to that path, and from R onward the outline provider
 * reuses it. setCornerRadii refreshes the background immediately, but the clip path only changes
 * on the next layout.
 */
package com.galtetor.app.rewrite.redesign.base.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import unnamed.StyleableAttrs
import unnamed.childViews
import unnamed.isR

/** Custom FrameLayout that clips its children to a provided rounded rectangle path.  */
class PvClippingFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    private var clipPath = Path()
    private val topLeftBounds = RectF()
    private val topRightBounds = RectF()
    private val bottomLeftBounds = RectF()
    private val bottomRightBounds = RectF()
    private var topLeftRadius = 32f
    private var topRightRadius = 32f
    private var bottomLeftRadius = 32f
    private var bottomRightRadius = 32f
    /**
     * When null, this view sets no background itself; otherwise applyBackground installs a rounded
     * ShapeDrawable in this color.
     */
    private var backgroundColor: Int? = null
    /**
     * Only the value 1 changes behavior, in onMeasure.
     */
    private var clipMode = 0
    private var scaleChildren = false

    init {
        context.obtainStyledAttributes(attrs, StyleableAttrs.PvClippingFrameLayout, defStyle, 0).apply {
            topLeftRadius = getDimension(StyleableAttrs.PvClippingFrameLayout_topLeftRadius, topLeftRadius)
            topRightRadius = getDimension(StyleableAttrs.PvClippingFrameLayout_topRightRadius, topRightRadius)
            bottomLeftRadius = getDimension(StyleableAttrs.PvClippingFrameLayout_bottomLeftRadius, bottomLeftRadius)
            bottomRightRadius = getDimension(StyleableAttrs.PvClippingFrameLayout_bottomRightRadius, bottomRightRadius)
            // For example, topLeftRadius 8 together with cornerRadius 16 gives 16 on all four
            // corners.
            if (hasValue(StyleableAttrs.PvClippingFrameLayout_cornerRadius)) {
                val cornerRadius = getDimension(StyleableAttrs.PvClippingFrameLayout_cornerRadius, topLeftRadius)
                topLeftRadius = cornerRadius
                topRightRadius = cornerRadius
                bottomLeftRadius = cornerRadius
                bottomRightRadius = cornerRadius
            }
            // The WHITE fallback is never used, because hasValue is checked first.
            backgroundColor = if (hasValue(StyleableAttrs.PvClippingFrameLayout_backgroundColor)) getColor(StyleableAttrs.PvClippingFrameLayout_backgroundColor, Color.WHITE) else null
            clipMode = getInt(StyleableAttrs.PvClippingFrameLayout_clipMode, 0)
            scaleChildren = getBoolean(StyleableAttrs.PvClippingFrameLayout_scaleChildren, false)
            recycle()
        }
        applyBackground()
        // This also clips the view to the outline supplied by getOutlineProvider.
        clipToOutline = true
    }

    /**
     * This neither rebuilds clipPath nor requests a layout, so the clip uses the new radii only
     * after the next onLayout.
     */
    fun setCornerRadii(topLeft: Float, topRight: Float, bottomLeft: Float, bottomRight: Float) {
        topLeftRadius = topLeft
        topRightRadius = topRight
        bottomLeftRadius = bottomLeft
        bottomRightRadius = bottomRight
        applyBackground()
    }

    /**
     * With no backgroundColor this does nothing; otherwise it replaces any existing background.
     */
    private fun applyBackground() {
        backgroundColor?.let {
            // RoundRectShape takes an x/y radius pair for each corner, clockwise from top-left,
            // which is why bottom-right comes before bottom-left.
            val radii = floatArrayOf(topLeftRadius, topLeftRadius,
                                     topRightRadius, topRightRadius,
                                     bottomRightRadius, bottomRightRadius,
                                     bottomLeftRadius, bottomLeftRadius)
            val shape = RoundRectShape(radii, null, null)
            val shapeDrawable = ShapeDrawable(shape)
            shapeDrawable.paint.color = it
            background = shapeDrawable
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        canvas.save()
        // save and restore keep this clip confined to the children's drawing.
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    override fun getOutlineProvider(): ViewOutlineProvider {
        return object: ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // When isR() returns true, the outline follows clipPath; otherwise it is the full
                // rectangle, so outline clipping adds no rounded corners.
                if (isR()) {
                    outline.setPath(clipPath)
                    return
                }
                outline.setRect(0, 0, this@PvClippingFrameLayout.width, this@PvClippingFrameLayout.height)
            }
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // These are sizes in local coordinates, so the path spans from 0 to width and from 0 to
        // height.
        val width = (right - left).toFloat()
        val height = (bottom - top).toFloat()
        clipPath.reset()

        // Each corner gets a square of side twice its radius, used as the oval for a quarter arc.
        // For example, width 200 with topRightRadius 16 gives 168,0 to 200,32.
        topLeftBounds.set(0f, 0f, topLeftRadius * 2, topLeftRadius * 2)
        topRightBounds.set(width - topRightRadius * 2, 0f, width, topRightRadius * 2)
        bottomLeftBounds.set(0f, height - bottomLeftRadius * 2, bottomLeftRadius * 2, height)
        bottomRightBounds.set(width - bottomRightRadius * 2, height - bottomRightRadius * 2, width, height)

        clipPath.apply {
            // The path starts halfway down the left edge and runs clockwise. A corner with a
            // radius of 0 or less becomes a plain square corner.
            moveTo(0f, height / 2)
            if (topLeftRadius > 0) {
                lineTo(0f, topLeftRadius)
                // Starting at 180 and sweeping 90 degrees runs from the oval's left point to its
                // top point, joining the left edge to the top edge.
                arcTo(topLeftBounds, 180f, 90f)
            } else {
                lineTo(0f, 0f)
            }
            if (topRightRadius > 0) {
                lineTo(width - topRightRadius, 0f)
                arcTo(topRightBounds, 270f, 90f)
            } else {
                lineTo(width, 0f)
            }
            if (bottomRightRadius > 0) {
                lineTo(width, height - bottomRightRadius)
                arcTo(bottomRightBounds, 0f, 90f)
            } else {
                lineTo(width, height)
            }
            if (bottomLeftRadius > 0) {
                lineTo(bottomLeftRadius, height)
                arcTo(bottomLeftBounds, 90f, 90f)
            } else {
                lineTo(0f, height)
            }
            lineTo(0f, height / 2)
            close()
        }

        if (scaleChildren) {
            for (child in childViews) {
                // Only children whose laid-out width and height both exceed this view are scaled.
                // MATCH_PARENT and WRAP_CONTENT are negative, so they never qualify.
                if (child.layoutParams.width > width && child.layoutParams.height > height) {
                    val scaleX = width / child.layoutParams.width
                    val scaleY = height / child.layoutParams.height
                    // Width and height scale separately, so the child's aspect ratio can change.
                    child.scaleX = scaleX
                    child.scaleY = scaleY
                    // With the default center pivot, this moves the scaled child's center onto
                    // this view's center. For example, a view 100 wide with a child 400 wide gives
                    // scale 0.25 and a shift of -150, moving the center from 200 to 50.
                    val translateX = (child.layoutParams.width - width) / 2
                    val translateY = (child.layoutParams.height - height) / 2
                    child.translationX = -translateX
                    child.translationY = -translateY
                }
            }
        }
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // in clip mode 1, with an unspecified width and an exact height,
        // the width follows the screen's aspect ratio

        if (clipMode == 1) {
            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            val heightMode = MeasureSpec.getMode(heightMeasureSpec)
            val metrics = context.resources.displayMetrics
            // For example, a 1080 by 2340 screen and an exact height of 468 give a width of 216.
            // toInt truncates any fraction.
            val screenRatio = metrics.widthPixels.toFloat() / metrics.heightPixels
            if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.EXACTLY) {
                val height = MeasureSpec.getSize(heightMeasureSpec)
                val width = screenRatio * height
                super.onMeasure(MeasureSpec.makeMeasureSpec(width.toInt(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
                return
            }
        }

        // Every other mode and spec combination is measured unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
