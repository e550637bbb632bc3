/*
 * Draws one bitmap drawable three times side by side: once across the view's middle, then shifted
 * left and right by the middle span.
 */
package com.getkeepsafe.core.android.commonlogin

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import unnamed.DrawableRes2

class KSDividerView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val paint: Paint = Paint()

    private val dividerDrawable = resources.getDrawable(DrawableRes2.divider) as BitmapDrawable

    override fun onDraw(canvas: Canvas) {
        // Without a bitmap there is nothing to size from, so nothing is drawn.
        val bitmap = dividerDrawable.bitmap ?: return

        val offset = 0.5F * bitmap.width

        // Example: view width 300, bitmap width 40 gives offset 20 and middle 260, so the bounds
        // run 20..280. The left copy lands at -240..20 and the right at 280..540.
        val middle = width - bitmap.width
        dividerDrawable.setBounds(offset.toInt(), 0, offset.toInt() + middle, height)

        dividerDrawable.draw(canvas)

        canvas.save()
        // Draw dividers on sides
        canvas.translate(-middle.toFloat(), 0f)
        dividerDrawable.draw(canvas)

        canvas.translate(middle.toFloat() * 2, 0f)
        dividerDrawable.draw(canvas)
        // Restore undoes both translations so later drawing is unshifted.
        canvas.restore()
    }
}
