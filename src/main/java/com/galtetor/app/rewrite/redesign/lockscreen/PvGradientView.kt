/*
 * Fills the whole view with a vertical linear gradient that runs from topColor at the top edge to
 * bottomColor at the bottom edge. onDraw builds the shader on first need and caches it. Changing
 * either color clears that cache, and so does a new layout pass, so the next draw rebuilds the
 * shader with the current colors and height.
 */
package com.galtetor.app.rewrite.redesign.lockscreen

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class PvGradientView @JvmOverloads constructor(context: Context,
                           attrs: AttributeSet? = null,
                           defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    var topColor: Int = Color.RED
        set(value) {
            field = value
            // Clearing the cached shader makes onDraw rebuild it, since the colors are fixed into
            // a LinearGradient when it is created. invalidate() then schedules that redraw.
            gradient = null
            invalidate()
        }

    var bottomColor: Int = Color.BLUE
        set(value) {
            field = value
            gradient = null
            invalidate()
        }

    private var gradient: LinearGradient? = null
    private val paint = Paint()

    /**
     * Creates a new gradient based on top and bottom colors and view size.
     */
    private fun createGradient() {
        // The gradient runs along x=0 from y=0 to the current height, so it is purely vertical.
        // CLAMP repeats the end colors past those points. Because it reads height, it only gives
        // the right result once the view has been laid out.
        gradient = LinearGradient(0f, 0f, 0f, height.toFloat(), topColor, bottomColor, Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        if (gradient == null) {
            createGradient()
        }

        paint.let {
            it.isDither = true
            it.shader = gradient
        }

        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // Re-create the gradient on the next draw, as the view's size may have changed
        gradient = null
    }
}
