/*
 * Draws an entered unlock pattern as a 3x3 grid of dots with lines joining consecutive pattern
 * dots. onMeasure lays out the nine dot centers and sizes dots and stroke from the measured size,
 * and onDraw reads the string stored by setPattern, taking each character as an index into that
 * grid.
 */
package com.galtetor.app.settings.breakinalerts

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import unnamed.AccentColorIds
import unnamed.DensityUtils
import unnamed.ErrorLogger

class EnteredPatternView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var pattern: String? = null
    var paint: Paint = Paint()
    var bounds = Rect(0, 0, 0, 0)
    /**
     * Stays all null until the first measure, so nothing is drawn before layout.
     */
    var dots: Array<Point?> = Array<Point?>(9, { null })
    /**
     * Only a starting value; onMeasure replaces it with a size derived from the cell width.
     */
    var dotRadius = if (isInEditMode) 10f else DensityUtils.dpToPx(context, 3).toFloat()

    init {
        initPaint(context)
    }

    private fun initPaint(context: Context) {
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true

        if (isInEditMode) {
            // In the layout editor an empty pattern and red paint make the preview draw dots only.
            pattern = ""
            paint.color = Color.RED
        } else {
            paint.color = DensityUtils.getColor(context, AccentColorIds.dotColor)
        }
    }

    override fun onDraw(canvas: Canvas) {
        for (dot in dots) {
            dot?.let { canvas.drawCircle(it.x.toFloat(), it.y.toFloat(), dotRadius, paint) }
        }

        if (pattern != null) {
            try {
                // Each character is a dot index offset from '0'
                var bytes = pattern!!.toByteArray()
                // Pairs each character with the one before it: "0148" draws 0 to 1, 1 to 4 and 4
                // to 8, and a single character draws no line. A character outside '0' to '8'
                // indexes past the array, which is caught, logged and ends drawing.
                for (i in 1..bytes.size - 1) {
                    var first = (bytes[i - 1] - 48).toInt()
                    var second = (bytes[i] - 48).toInt()
                    val one = dots[first]
                    val two = dots[second]
                    if (one != null && two != null) {
                        canvas.drawLine(one.x.toFloat(), one.y.toFloat(), two.x.toFloat(), two.y.toFloat(),paint)
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.log(e, "Error in setting pattern for pin attempt")
                return
            }
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        bounds = Rect(0, 0, measuredWidth, measuredHeight)
        // For a 300x300 view each cell is 100x100, the dot radius is 25 and the stroke 12.5;
        // centers fall at (50,50), (150,50), (250,50), then offsetTo(0,100) starts the next row at
        // (50,150).
        val rect = Rect(0, 0, (bounds.width() / 3f).toInt(), (bounds.height() / 3f).toInt())
        dotRadius = (rect.width() / 4f)
        paint.strokeWidth = dotRadius / 2

        // Places the dot centers on a 3x3 grid, row by row
        for (i in 0..dots.size - 1) {
            dots[i] = Point(rect.centerX(), rect.centerY())
            rect.offset(rect.width(), 0)

            if ((i + 1) % 3 == 0) {
                rect.offsetTo(0, rect.height() * (i / 3 + 1))
            }
        }
    }

    /**
     * Only stores the string; it is read on the next onDraw.
     */
    fun setPattern(pattern: String) {
        this.pattern = pattern
    }
}
