package com.galtetor.app.rewrite.redesign.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class PvGradientView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    /**
     * Cached shader, null whenever the colors or the size may have changed.
     */
    private var gradient: LinearGradient? = null
    private val paint = Paint()

    var topColor = Color.RED
        set(value) {
            field = value
            gradient = null
            invalidate()
        }

    var bottomColor = Color.BLUE
        set(value) {
            field = value
            gradient = null
            invalidate()
        }

    fun createGradient() {
        // Vertical from the top edge to the current height; CLAMP repeats the end colors beyond
        // that span.
        gradient = LinearGradient(0f, 0f, 0f, height.toFloat(), topColor, bottomColor, Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        if (gradient == null) {
            createGradient()
        }

        paint.isDither = true
        paint.shader = gradient
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The height may have changed, so the gradient is rebuilt on the next draw.
        gradient = null
    }
}
