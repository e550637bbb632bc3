/*
 * Keeps a selection flag for a host view and paints its mark on that view's canvas. setSelected
 * moves progress to its 0 or 1 target, invalidating the host on each change, and draw then
 * repaints with every alpha scaled by progress.
 */
package unnamed

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * The selection mark a gallery cell draws over its image: a wash and a ring with a dot, faded in
 * or out by [progress] (0 unselected, 1 selected), animated when asked.
 */
class SelectionOverlay(context: Context, private val view: View) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * 11 dp in pixels: at density 2 that is 22 px, so the mark's centre sits 44 px in from the
     * right and top edges.
     */
    private val ringRadius = context.resources.displayMetrics.density * 11
    private var selected = false
    private var progress = 0f
    private var animator: ValueAnimator? = null

    fun isSelected(): Boolean = selected

    fun setSelected(selected: Boolean, animate: Boolean) {
        this.selected = selected
        // Cancelling first lets a reversed tap animate from wherever the running fade stands, e.g.
        // 0.4 back to 0, with only one animator writing progress.
        animator?.cancel()
        val target = if (selected) 1f else 0f
        if (!animate) {
            progress = target
            view.invalidate()
            return
        }
        animator = ValueAnimator.ofFloat(progress, target).apply {
            duration = 150
            addUpdateListener {
                progress = it.animatedValue as Float
                view.invalidate()
            }
            start()
        }
    }

    fun progress(): Float = progress

    fun draw(canvas: Canvas) {
        if (progress <= 0f) return
        // At progress 0.5 alpha is 127, so the black wash gets 42 and both discs get 127.
        val alpha = (255 * progress).toInt()
        paint.style = Paint.Style.FILL
        paint.color = Color.argb(alpha / 3, 0, 0, 0)
        canvas.drawRect(0f, 0f, view.width.toFloat(), view.height.toFloat(), paint)
        val cx = view.width - ringRadius * 2
        val cy = ringRadius * 2
        paint.color = Color.argb(alpha, 255, 255, 255)
        canvas.drawCircle(cx, cy, ringRadius, paint)
        paint.color = Color.argb(alpha, 33, 150, 243)
        canvas.drawCircle(cx, cy, ringRadius * 0.6f, paint)
    }
}
