/*
 * Draws one line of bold white centred text on a rounded bubble, with a pointer bitmap on one
 * side. The anchor bits pick that side and the pointer's position along it. updatePointer turns
 * the anchor and the current size into bubbleRect, pointerMatrix and padding that leaves room for
 * the pointer. onMeasure grows the measured size by the pointer's height, and onDraw paints the
 * bubble, then the tinted pointer, then the text. Pointer geometry needs a real size, so the
 * anchor setter recomputes only when the view is attached and laid out. onAttachedToWindow and
 * onSizeChanged reassign anchor to run that step again.
 */
package com.galtetor.app.rewrite.redesign.tooltip

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.VectorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import unnamed.ColorRes2
import unnamed.DrawableIds
import unnamed.LazyFactory
import unnamed.dpToPx

class PvTooltipView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    /**
     * Geometry depends on width and height, so a value set before layout is only stored. The later
     * self-assignments in onAttachedToWindow and onSizeChanged apply it.
     */
    var anchor: Int = 0
        set(value) {
            field = value
            if (isAttachedToWindow && width != 0 && height != 0) {
                updatePointer(value)
            }
        }

    /**
     * These are the base paddings around the text. updatePointer adds the pointer's height on one
     * side, and onMeasure subtracts these base values to find how much of the pointer the padding
     * already covers.
     */
    private val horizontalPadding = dpToPx(10.0f).toInt()
    private val verticalPadding = dpToPx(4.0f).toInt()

    private val backgroundPaintLazy = LazyFactory.createSynchronizedLazy {
        val color = ContextCompat.getColor(context, ColorRes2.tooltip_background)
        val paint = Paint()
        paint.color = color
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint
    }

    /**
     * The SRC_IN filter paints the bitmap's opaque pixels in the bubble colour, so the pointer
     * keeps its shape but matches the background.
     */
    private val pointerPaintLazy = LazyFactory.createSynchronizedLazy {
        val color = ContextCompat.getColor(context, ColorRes2.tooltip_background)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        paint
    }

    /**
     * The vector is rasterised once at its intrinsic size. The cast throws if the resource is not
     * a VectorDrawable. The bitmap's height serves as the pointer length everywhere.
     */
    private val pointerBitmapLazy = LazyFactory.createSynchronizedLazy {
        val drawable = ResourcesCompat.getDrawable(context.resources, DrawableIds.ic_tooltip_pointer, null) as VectorDrawable
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        bitmap
    }

    /**
     * updatePointer writes pointerMatrix and bubbleRect, and onDraw reads them. drawRect and
     * drawMatrix are scratch objects reused on every draw.
     */
    private var pointerMatrix = Matrix()
    private var bubbleRect = RectF()
    private val clipBounds = Rect()
    private val drawRect = RectF()
    private val drawMatrix = Matrix()

    private val backgroundPaint: Paint
        get() = backgroundPaintLazy.value

    private val pointerBitmap: Bitmap
        get() = pointerBitmapLazy.value

    private val pointerPaint: Paint
        get() = pointerPaintLazy.value

    init {
        clipToOutline = false
        maxLines = 1
        setSingleLine(true)
        setTextColor(Color.WHITE)
        setTypeface(null, Typeface.BOLD)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
        // The background is transparent so that only the bubble and pointer drawn in onDraw show
        // behind the text. setWillNotDraw(false) keeps onDraw being called.
        setBackgroundColor(Color.TRANSPARENT)
        setWillNotDraw(false)
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        anchor = anchor
    }

    override fun onDraw(canvas: Canvas) {
        // Both shapes are shifted horizontally by the clip's left edge. The corner radius is a
        // quarter of the height, so a height of 40 px gives a radius of 10 px.
        canvas.getClipBounds(clipBounds)
        val offset = clipBounds.left.toFloat()
        val cornerRadius = height / 4.0f
        if (!bubbleRect.isEmpty) {
            drawRect.set(bubbleRect.left + offset, bubbleRect.top, bubbleRect.right + offset, bubbleRect.bottom)
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, backgroundPaint)
        }
        // The matrix is copied first so the offset translation does not build up in pointerMatrix
        // across draws.
        drawMatrix.set(pointerMatrix)
        drawMatrix.postTranslate(offset, 0.0f)
        canvas.drawBitmap(pointerBitmap, drawMatrix, pointerPaint)
        // The text is drawn last, over the bubble and pointer.
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var newWidth = measuredWidth
        var newHeight = measuredHeight
        // The pointer's height is added on the side it sits on, less any part the padding set by
        // updatePointer already holds. For side anchors the bitmap is
        // turned a quarter turn, so its height becomes horizontal width.
        val pointerHeight = pointerBitmap.height
        // Example with a 20 px pointer and a top anchor: before updatePointer, top plus bottom
        // padding equals 2 * verticalPadding, so 20 px is added. Once the top padding includes the
        // pointer, the difference is 20, so nothing is added.
        if (isVerticalAnchor()) {
            newHeight += pointerHeight - (paddingTop + paddingBottom - 2 * verticalPadding)
        } else {
            newWidth += pointerHeight - (paddingLeft + paddingRight - 2 * horizontalPadding)
        }
        setMeasuredDimension(newWidth, newHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        anchor = anchor
    }

    fun isVerticalAnchor(): Boolean {
        val value = anchor
        // Anchor 0, or any anchor using only bits 1 and 4, counts as horizontal and takes the side
        // branch in updatePointer.
        return (value and 2) != 0 || (value and 8) != 0
    }

    // Anchor bits: 2 and 8 put the pointer on top or bottom, where 1 and 4 move it left or right;
    // otherwise 1 and 4 put it on the start or end side.
    fun updatePointer(anchor: Int) {
        // It is reset because the branches below use postRotate and postTranslate, which compose
        // with whatever the matrix already holds.
        pointerMatrix.reset()
        val pointerSize = pointerBitmap.height.toFloat()
        val isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
        // Top pointer: the bubble starts below the pointer strip. For width 200 and bitmap width
        // 20, the free width is 180, so bit 1 puts the pointer at x = 36, bit 4 at 144, and
        // neither at 90.
        if ((anchor and 2) != 0) {
            bubbleRect.set(0.0f, pointerSize, width.toFloat(), height.toFloat())
            setPadding(horizontalPadding, verticalPadding + pointerBitmap.height, horizontalPadding, verticalPadding)
            if ((anchor and 1) != 0) {
                pointerMatrix.setTranslate((width - pointerBitmap.width) / 5.0f, 0.0f)
            } else if ((anchor and 4) != 0) {
                pointerMatrix.setTranslate((width - pointerBitmap.width) / 5.0f * 4.0f, 0.0f)
            } else {
                pointerMatrix.setTranslate((width - pointerBitmap.width) / 2.0f, 0.0f)
            }
        } else if ((anchor and 8) != 0) {
            bubbleRect.set(0.0f, 0.0f, width.toFloat(), height - pointerSize)
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, pointerBitmap.height + verticalPadding)
            // The bitmap is rotated 180° about its own centre so it points down, then moved to the
            // strip below the bubble with the same x rules as the top case.
            pointerMatrix.postRotate(180.0f, pointerBitmap.width / 2.0f, pointerBitmap.height / 2.0f)
            val pointerTop = height - pointerSize
            if ((anchor and 1) != 0) {
                pointerMatrix.postTranslate((width - pointerBitmap.width) / 5.0f, pointerTop)
            } else if ((anchor and 4) != 0) {
                pointerMatrix.postTranslate((width - pointerBitmap.width) / 5.0f * 4.0f, pointerTop)
            } else {
                pointerMatrix.postTranslate((width - pointerBitmap.width) / 2.0f, pointerTop)
            }
        } else {
            // The test passes only for anchor 0 or 1. The bitmap is centred on the origin, rotated
            // to face sideways, then moved to the middle of the pointer strip at half height.
            var rotation = 270.0f
            if ((anchor and 1) == anchor) {
                // The start side is the left in LTR, with a 270° rotation, and the right in RTL,
                // with 90°.
                if (isRtl) {
                    rotation = 90.0f
                }
                val pointerLength = pointerBitmap.height.toFloat()
                val centerY = height / 2.0f
                if (isRtl) {
                    bubbleRect.set(0.0f, 0.0f, width - pointerLength, height.toFloat())
                    val bubbleRight = width - pointerLength
                    pointerMatrix.postTranslate(-pointerBitmap.width / 2.0f, -pointerBitmap.height / 2.0f)
                    pointerMatrix.postRotate(rotation)
                    // For width 120 and a 16 px pointer, the bubble ends at 104 and the pointer's
                    // centre sits at x = 112.
                    pointerMatrix.postTranslate(bubbleRight + pointerLength / 2.0f, centerY)
                    setPadding(horizontalPadding, verticalPadding, pointerLength.toInt() + horizontalPadding, verticalPadding)
                } else {
                    bubbleRect.set(pointerLength, 0.0f, width.toFloat(), height.toFloat())
                    pointerMatrix.postTranslate(-pointerBitmap.width / 2.0f, -pointerBitmap.height / 2.0f)
                    pointerMatrix.postRotate(rotation)
                    pointerMatrix.postTranslate(pointerLength / 2.0f, centerY)
                    setPadding(pointerLength.toInt() + horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                }
            } else if ((anchor and 4) == anchor) {
                if (!isRtl) {
                    rotation = 90.0f
                }
                val pointerLength = pointerBitmap.height.toFloat()
                val centerY = height / 2.0f
                if (isRtl) {
                    bubbleRect.set(pointerLength, 0.0f, width.toFloat(), height.toFloat())
                    pointerMatrix.postTranslate(-pointerBitmap.width / 2.0f, -pointerBitmap.height / 2.0f)
                    pointerMatrix.postRotate(rotation)
                    pointerMatrix.postTranslate(pointerLength / 2.0f, centerY)
                    setPadding(pointerLength.toInt() + horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                } else {
                    bubbleRect.set(0.0f, 0.0f, width - pointerLength, height.toFloat())
                    val bubbleRight = width - pointerLength
                    pointerMatrix.postTranslate(-pointerBitmap.width / 2.0f, -pointerBitmap.height / 2.0f)
                    pointerMatrix.postRotate(rotation)
                    pointerMatrix.postTranslate(bubbleRight + pointerLength / 2.0f, centerY)
                    setPadding(horizontalPadding, verticalPadding, pointerLength.toInt() + horizontalPadding, verticalPadding)
                }
            }
        }
        // The matrix and bubble changed, so the view is redrawn. setPadding can also start a new
        // measure, which onMeasure balances using this padding.
        invalidate()
    }
}
