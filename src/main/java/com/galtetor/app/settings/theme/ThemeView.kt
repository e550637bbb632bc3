/*
 * Paints one theme swatch: a filled circle in the color passed to setColor, red until then, with a
 * check drawable centered on top while selected. onMeasure records the measured size in
 * circleBounds, and onDraw fits the circle into it. setSelected only stores the flag that onDraw
 * reads.
 */
package com.galtetor.app.settings.theme

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import unnamed.DrawableIds

class ThemeView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private lateinit var checkDrawable: Drawable
    private var isThemeSelected = false
    private var circleBounds = Rect()
    private val circlePaint = Paint()

    init {
        initialize()
    }

    fun initialize() {
        checkDrawable = ContextCompat.getDrawable(context, DrawableIds.themeCheck)!!
        // The bounds sit at the origin with the drawable's own size, and onDraw moves the canvas
        // instead of the bounds.
        checkDrawable.bounds = Rect(0, 0, checkDrawable.intrinsicWidth, checkDrawable.intrinsicHeight)
        circleBounds = Rect()
        circlePaint.style = Paint.Style.FILL
        circlePaint.isAntiAlias = true
        circlePaint.color = Color.RED
        isThemeSelected = false
    }

    public override fun onDraw(canvas: Canvas) {
        // The smaller side is the diameter, so a 120 by 100 view gets a circle of radius 50
        // centered at (60, 50).
        val size = if (circleBounds.width() > circleBounds.height()) circleBounds.height() else circleBounds.width()
        canvas.drawCircle(circleBounds.exactCenterX(), circleBounds.exactCenterY(), size / 2.0f, circlePaint)
        if (isThemeSelected) {
            // Draw the check mark centered over the circle
            val save = canvas.save()
            val drawableBounds = checkDrawable.bounds
            // With that center and a 24 by 24 check, the canvas shifts by (48, 38) so that the
            // drawable's origin lands on its top-left corner.
            canvas.translate(circleBounds.centerX() - drawableBounds.width() / 2.0f,
                    circleBounds.centerY() - drawableBounds.height() / 2.0f)
            checkDrawable.draw(canvas)
            // Undoes the translation so any later drawing on this canvas is not shifted.
            canvas.restoreToCount(save)
        }
    }

    public override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        circleBounds.set(0, 0, measuredWidth, measuredHeight)
    }

    fun setColor(color: Int) {
        circlePaint.color = color
        // postInvalidate schedules a redraw and may be called from any thread.
        postInvalidate()
    }

    override fun setSelected(selected: Boolean) {
        isThemeSelected = selected
    }
}
