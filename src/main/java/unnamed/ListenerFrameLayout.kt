/*
 * FrameLayout that reports its layouts and its first draw to registered callbacks. onLayout passes
 * each callback the new width and height, computed from the layout bounds. onDraw runs the
 * first-draw callbacks only once per instance, guarded by a flag that is never reset.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout

class ListenerFrameLayout(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
): FrameLayout(context, attrs, defStyle) {
    /**
     * Set on the first onDraw, so later draws skip the first-draw callbacks.
     */
    private var drawn: Boolean = false

    private val layoutListeners: MutableList<(width: Int, height: Int) -> Unit> = mutableListOf()

    private val firstDrawListeners: MutableList<() -> Unit> = mutableListOf()

    init {
        // A FrameLayout without a background skips onDraw, where the first-draw listeners run.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A callback added after the first draw is never run.
        if (!drawn) {
            drawn = true
            firstDrawListeners.forEach { it() }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Width and height come from the bounds, e.g. left 10 and right 110 give width 100.
        // Callbacks run on every layout, even when changed is false.
        layoutListeners.forEach { it(right - left, bottom - top) }
    }

    /**
     * Listeners accumulate: each call adds one, so the same lambda added twice runs twice.
     */
    fun setOnFirstDrawListener(listener: () -> Unit) {
        firstDrawListeners.add(listener)
    }

    fun setOnLayoutListener(listener: (width: Int, height: Int) -> Unit) {
        layoutListeners.add(listener)
    }
}
