/*
 * Turns a text attribute into a glyph outline path once, at construction, and draws it through an
 * EffectPath renderer in textColor. onLayout passes the view size to the renderer, and setEffects
 * replaces the renderer's effects and redraws.
 */
package com.galtetor.app.rewrite.redesign.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import unnamed.EffectPath
import unnamed.PathRenderer

@SuppressLint("ResourceType")
class PvPinTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val textPath = Path()
    private val textBounds = RectF()
    private val paint = Paint().apply {
        style = Paint.Style.FILL
        // This translucent black is replaced by textColor on every draw.
        color = Color.argb(40, 0, 0, 0)
    }
    private val effectRenderer: EffectPath
    var textColor: Int = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    init {
        // Indexes 0 and 1 follow the order of this array, text then textSize; missing text becomes
        // empty and a missing size becomes 0.
        val ta = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text, android.R.attr.textSize))
        val textValue = ta.getString(0) ?: ""
        val textSize = ta.getDimension(1, 0F)
        ta.recycle()

        paint.textSize = textSize
        // The text size must be set first because the outline is built from it, with the baseline
        // at the origin.
        paint.getTextPath(textValue, 0, textValue.length, 0f, 0f, textPath)
        textPath.computeBounds(textBounds, true)

        effectRenderer = EffectPath(textPath)
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = textColor
        effectRenderer.draw(canvas, paint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        effectRenderer.layout((right - left).toFloat(), (bottom - top).toFloat())
    }

    /**
     * Clears existing effects before adding, so the given list becomes the full set.
     */
    fun setEffects(effects: List<PathRenderer>) {
        effectRenderer.clearEffects()
        effects.forEach { effectRenderer.addEffect(it) }
        invalidate()
    }
}
