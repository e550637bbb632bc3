/*
 * Renders Identifiable items as an empty view: it paints nothing, reports a height of zero and
 * never consumes touch events.
 */
package unnamed

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View

class CanvasViewDelegate: ItemRenderer<Identifiable>(Identifiable::class.java) {

    override fun draw(canvas: Canvas) {
        // Nothing to draw.
    }

    override fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int): Pair<Int, Int> {
        // getSize ignores the spec mode, so an UNSPECIFIED spec of size 0 yields a 0x0 result.
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        return width to 0
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }
}
