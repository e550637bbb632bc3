/*
 * Hosts a single child view, inset on every side by a padding equal to the handle radius, and
 * draws over it a dimming overlay, a crop border, four corner handles and, during a drag, a
 * rule-of-thirds grid. The crop rectangle is stored in normalized coordinates from -1 to 1 with y
 * pointing up, and toPixelRect maps it into the pixel area `bounds` that onLayout records. A touch
 * gesture starts with ACTION_DOWN, which picks a corner handle or the crop body. ACTION_MOVE then
 * resizes or translates the rectangle and reports a copy through onCropChanged, and ACTION_UP or
 * ACTION_CANCEL clears the drag state. setCrop replaces the rectangle from outside.
 */
package com.galtetor.app.rewrite.redesign.gallery.editor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.core.graphics.withClip
import unnamed.dpToPx
import kotlin.math.sqrt

class PvVideoCroppingLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Normalized crop with y up, so top is greater than bottom, unlike a usual pixel RectF; the
     * default spans the central half of each axis.
     */
    private var cropRect = RectF(-0.5f, 0.5f, 0.5f, -0.5f) // [-1, 1]
    private var activeHandle = CropHandle.NONE
    private var movingCropArea = false
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Pixel distance from the touch point to the grabbed corner at ACTION_DOWN, so the corner
     * keeps that gap instead of jumping under the finger.
     */
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f
    private var showGrid = false
    /**
     * Pixel rectangle of the child, set in onLayout and used by every coordinate conversion; it
     * stays empty until a layout pass with one child.
     */
    private val bounds = RectF()

    private val borderPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.WHITE
    }
    private val handlePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }
    private val overlayPaint = Paint().apply {
        color = Color.BLACK
        alpha = 120
        style = Paint.Style.FILL
    }
    private val gridPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = 2f
        color = Color.WHITE
        alpha = 180
    }

    private val handleRadius = dpToPx(8f)
    /**
     * Handles are centred on the crop corners, which can reach the edge of bounds, so this margin
     * leaves room inside the view for the part of a handle outside the child.
     */
    private val padding = handleRadius.toInt()

    init {
        // Clears the flag that lets a ViewGroup skip its own drawing pass.
        setWillNotDraw(false)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount == 1) {
            val child = getChildAt(0)
            // The child and bounds share the same inset rectangle, so normalized -1 and 1 fall
            // exactly on the child's edges.
            child.layout(padding, padding, width - padding, height - padding)

            bounds.set(padding.toFloat(), padding.toFloat(), (width - padding).toFloat(), (height - padding).toFloat())
        }
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only one child is supported; a second one throws during measurement.
        if (childCount > 1) throw IllegalStateException("CropLayout can only have one child")
        if (childCount == 1) {
            val child = getChildAt(0)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // Size is the child's size plus padding on both sides; for example, a 300x200 child
            // with a 16 px padding gives 332x232.
            setMeasuredDimension(
                child.measuredWidth + padding * 2,
                child.measuredHeight + padding * 2
            )
        } else {
            // Without a child the view asks only for the two paddings, resolved against the
            // parent's spec.
            setMeasuredDimension(
                resolveSize(padding * 2, widthMeasureSpec),
                resolveSize(padding * 2, heightMeasureSpec)
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        // nop, the overlay is drawn in dispatchDraw()
    }
    override fun dispatchDraw(canvas: Canvas) {
        // The child draws first so the overlay lands on top of it.
        super.dispatchDraw(canvas)
        drawOverlay(canvas)
    }

    private fun drawOverlay(canvas: Canvas) {
        // Without a child, bounds was never set, so nothing is drawn.
        if (childCount == 0) return

        // Convert normalized coordinates to pixels
        val pixelCropRect = toPixelRect(cropRect)

        // Clip to our drawing area
        canvas.withClip(bounds) {
            // Draw overlay for areas outside crop
            if (pixelCropRect.top > bounds.top) {
                // The dimming is split into full-width top and bottom bands plus left and right
                // bands limited to the crop's height, so no area is covered twice and darkened
                // more.
                drawRect(bounds.left, bounds.top, bounds.right, pixelCropRect.top, overlayPaint)
            }
            if (pixelCropRect.bottom < bounds.bottom) {
                drawRect(bounds.left, pixelCropRect.bottom, bounds.right, bounds.bottom, overlayPaint)
            }
            drawRect(bounds.left, pixelCropRect.top, pixelCropRect.left, pixelCropRect.bottom, overlayPaint)
            drawRect(pixelCropRect.right, pixelCropRect.top, bounds.right, pixelCropRect.bottom, overlayPaint)
        }

        // Draw crop border
        canvas.drawRect(pixelCropRect, borderPaint)

        // Draw grid during manipulation
        if (showGrid) {
            drawGrid(canvas, pixelCropRect)
        }

        // Draw corner handles
        drawHandle(canvas, pixelCropRect.left, pixelCropRect.top)
        drawHandle(canvas, pixelCropRect.right, pixelCropRect.top)
        drawHandle(canvas, pixelCropRect.left, pixelCropRect.bottom)
        drawHandle(canvas, pixelCropRect.right, pixelCropRect.bottom)
    }

    private fun drawHandle(canvas: Canvas, x: Float, y: Float) {
        canvas.drawCircle(x, y, handleRadius, handlePaint)
        // A filled disc and then a stroked outline in the border paint.
        canvas.drawCircle(x, y, handleRadius, borderPaint)
    }

    private fun drawGrid(canvas: Canvas, pixelCropRect: RectF) {
        val cropWidth = pixelCropRect.width()
        val cropHeight = pixelCropRect.height()

        // The grid lines sit at one and two thirds of the crop's width and height, measured from
        // its left and top.
        val oneThirdWidth = cropWidth / 3f
        val twoThirdWidth = 2f * cropWidth / 3f
        canvas.drawLine(
            pixelCropRect.left + oneThirdWidth,
            pixelCropRect.top,
            pixelCropRect.left + oneThirdWidth,
            pixelCropRect.bottom,
            gridPaint
        )
        canvas.drawLine(
            pixelCropRect.left + twoThirdWidth,
            pixelCropRect.top,
            pixelCropRect.left + twoThirdWidth,
            pixelCropRect.bottom,
            gridPaint
        )

        val oneThirdHeight = cropHeight / 3f
        val twoThirdHeight = 2f * cropHeight / 3f
        canvas.drawLine(
            pixelCropRect.left,
            pixelCropRect.top + oneThirdHeight,
            pixelCropRect.right,
            pixelCropRect.top + oneThirdHeight,
            gridPaint
        )
        canvas.drawLine(
            pixelCropRect.left,
            pixelCropRect.top + twoThirdHeight,
            pixelCropRect.right,
            pixelCropRect.top + twoThirdHeight,
            gridPaint
        )
    }

    // Coordinate conversion - normalized ([-1,1]) to pixel coordinates
    private fun toPixelRect(normalizedRect: RectF): RectF {
        // Pixel x is centerX + nx * halfWidth and pixel y is centerY - ny * halfHeight; the minus
        // flips the up-pointing normalized y. With bounds from 0 to 100 vertically, normalized top
        // 0.5 maps to 50 - 25 = 25.
        val centerX = bounds.centerX()
        val centerY = bounds.centerY()
        val halfWidth = bounds.width() / 2f
        val halfHeight = bounds.height() / 2f

        return RectF(
            centerX + normalizedRect.left * halfWidth,
            centerY - normalizedRect.top * halfHeight,
            centerX + normalizedRect.right * halfWidth,
            centerY - normalizedRect.bottom * halfHeight
        )
    }

    /**
     * Converts a pixel distance, not a position, since no centre is subtracted; normalizeY negates
     * the distance because pixel y grows downward.
     */
    private fun normalizeX(pixelX: Float): Float = pixelX / (bounds.width() / 2f)
    private fun normalizeY(pixelY: Float): Float = -pixelY / (bounds.height() / 2f)

    private fun moveCrop(normalizedOffsetX: Float, normalizedOffsetY: Float) {
        // The parameter receives the pixel delta from onTouchEvent, and it is converted here.
        val newOffsetX = normalizeX(normalizedOffsetX)
        val newOffsetY = normalizeY(normalizedOffsetY)
        val newRect = RectF(cropRect).apply {
            offset(newOffsetX, newOffsetY)
        }

        // Each overshoot is undone by shifting the rectangle back, not by trimming it, so its size
        // is kept; a left edge pushed to -1.1 is shifted right by 0.1.
        if (newRect.left < -1f) newRect.offset(-1f - newRect.left, 0f)
        if (newRect.right > 1f) newRect.offset(1f - newRect.right, 0f)
        if (newRect.top > 1f) newRect.offset(0f, 1f - newRect.top)
        if (newRect.bottom < -1f) newRect.offset(0f, -1f - newRect.bottom)

        cropRect.set(newRect)
    }

    private fun moveHandle(
        handle: CropHandle,
        targetPixelX: Float,
        targetPixelY: Float
    ) {
        val centerX = bounds.centerX()
        val centerY = bounds.centerY()
        val halfWidth = bounds.width() / 2f
        val halfHeight = bounds.height() / 2f

        // Unlike normalizeX, this converts an absolute position, so the centre is subtracted
        // first.
        val targetNormalizedX = (targetPixelX - centerX) / halfWidth
        val targetNormalizedY = -(targetPixelY - centerY) / halfHeight

        val newCropRect = RectF(cropRect)

        when (handle) {
            CropHandle.TOP_LEFT -> {
                // The moved edge stays inside [-1, 1] and at least 0.1 from the opposite edge;
                // with right at 0.5, a target of 0.8 for left is coerced to 0.4.
                newCropRect.left = targetNormalizedX.coerceIn(-1f, newCropRect.right - 0.1f)
                newCropRect.top = targetNormalizedY.coerceIn(newCropRect.bottom + 0.1f, 1f)
            }
            CropHandle.TOP_RIGHT -> {
                newCropRect.right = targetNormalizedX.coerceIn(newCropRect.left + 0.1f, 1f)
                newCropRect.top = targetNormalizedY.coerceIn(newCropRect.bottom + 0.1f, 1f)
            }
            CropHandle.BOTTOM_LEFT -> {
                newCropRect.left = targetNormalizedX.coerceIn(-1f, newCropRect.right - 0.1f)
                newCropRect.bottom = targetNormalizedY.coerceIn(-1f, newCropRect.top - 0.1f)
            }
            CropHandle.BOTTOM_RIGHT -> {
                newCropRect.right = targetNormalizedX.coerceIn(newCropRect.left + 0.1f, 1f)
                newCropRect.bottom = targetNormalizedY.coerceIn(-1f, newCropRect.top - 0.1f)
            }
            else -> return
        }

        cropRect.set(newCropRect)
    }

    private fun getHandleAt(x: Float, y: Float, pixelCropRect: RectF): CropHandle {
        // The hit radius is 2.4 times the drawn radius. Corners are tested before the body, so a
        // touch near a corner inside the rectangle grabs the handle. When corner zones overlap on
        // a small crop, the first match wins, in the order top-left, top-right, bottom-left,
        // bottom-right.
        val touchRadius = handleRadius * 2.4f

        return when {
            isWithinRadius(x, y, pixelCropRect.left, pixelCropRect.top, touchRadius) -> CropHandle.TOP_LEFT
            isWithinRadius(x, y, pixelCropRect.right, pixelCropRect.top, touchRadius) -> CropHandle.TOP_RIGHT
            isWithinRadius(x, y, pixelCropRect.left, pixelCropRect.bottom, touchRadius) -> CropHandle.BOTTOM_LEFT
            isWithinRadius(x, y, pixelCropRect.right, pixelCropRect.bottom, touchRadius) -> CropHandle.BOTTOM_RIGHT
            pixelCropRect.contains(x, y) -> CropHandle.CROP_AREA
            else -> CropHandle.NONE
        }
    }

    private fun isWithinRadius(
        x1: Float,
        y1: Float,
        x2: Float,
        y2: Float,
        radius: Float
    ): Boolean {
        val dx = x1 - x2
        val dy = y1 - y2
        return sqrt(dx * dx + dy * dy) <= radius
    }

    private var cropChangedListener: ((RectF) -> Unit)? = null
    /**
     * The listener receives a new RectF in normalized y-up coordinates on each move step.
     */
    var onCropChanged: ((RectF) -> Unit)?
        get() = cropChangedListener
        set(value) { cropChangedListener = value }

    private enum class CropHandle {
        NONE, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CROP_AREA
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.x
        val y = ev.y

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // The pixel rectangle is computed once and used for both hit testing and the
                // corner offsets.
                val pixelCropRect = toPixelRect(cropRect)
                activeHandle = getHandleAt(x, y, pixelCropRect)
                movingCropArea = activeHandle == CropHandle.CROP_AREA
                lastTouchX = x
                lastTouchY = y

                // Calculate offset from touch point to the exact corner position
                touchOffsetX = when (activeHandle) {
                    CropHandle.TOP_LEFT -> pixelCropRect.left - x
                    CropHandle.TOP_RIGHT -> pixelCropRect.right - x
                    CropHandle.BOTTOM_LEFT -> pixelCropRect.left - x
                    CropHandle.BOTTOM_RIGHT -> pixelCropRect.right - x
                    else -> 0f
                }
                touchOffsetY = when (activeHandle) {
                    CropHandle.TOP_LEFT -> pixelCropRect.top - y
                    CropHandle.TOP_RIGHT -> pixelCropRect.top - y
                    CropHandle.BOTTOM_LEFT -> pixelCropRect.bottom - y
                    CropHandle.BOTTOM_RIGHT -> pixelCropRect.bottom - y
                    else -> 0f
                }

                if (activeHandle != CropHandle.NONE || movingCropArea) {
                    // Show grid while a corner or the crop area is being manipulated
                    showGrid = true
                    invalidate()
                }

                // Returning false for a touch outside the crop and its handles tells Android not
                // to send this view the rest of the gesture.
                return activeHandle != CropHandle.NONE || movingCropArea
            }

            MotionEvent.ACTION_MOVE -> {
                if (activeHandle != CropHandle.NONE || movingCropArea) {
                    if (movingCropArea) {
                        // The last touch point is updated after each step, so every move applies
                        // only the increment since the previous event.
                        val deltaX = x - lastTouchX
                        val deltaY = y - lastTouchY
                        moveCrop(deltaX, deltaY)
                        lastTouchX = x
                        lastTouchY = y
                    } else {
                        // The stored offset is added back so the target is the corner position,
                        // not the finger position.
                        moveHandle(activeHandle, x + touchOffsetX, y + touchOffsetY)
                    }
                    invalidate()
                    // A copy is passed so the listener cannot alter the internal crop.
                    cropChangedListener?.invoke(RectF(cropRect))
                    return true
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (showGrid) {
                    showGrid = false
                    invalidate() // Redraw without grid
                }
                activeHandle = CropHandle.NONE
                movingCropArea = false
                // Ending the drag is reported as handled whether or not a drag was active.
                return true
            }
        }
        // Reached for other actions, and for moves when no handle or crop body was grabbed.
        return false
    }

    // Public API
    fun setCrop(crop: RectF) {
        // The value must use the same normalized y-up convention; it is not clamped, and the
        // change listener is not called.
        cropRect.set(crop)
        invalidate()
    }
}
