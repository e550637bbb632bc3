/*
 * Base class for drawing one kind of item inside a BubbleView. Subclasses implement draw and
 * measure and may handle touches. bind stores the item and view, and unbind clears them. item,
 * view and context read the stored values and throw outside that window.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import androidx.annotation.CallSuper
import androidx.annotation.MainThread

abstract class ItemRenderer<T : Identifiable>(val itemClass: Class<T>) {
    val paint = Paint()
    /**
     * bind sets this and boundItem together, and unbind clears both together.
     */
    private var boundView: BubbleView? = null
    private var boundItem: T? = null

    @MainThread
    abstract fun draw(canvas: Canvas)

    @MainThread
    abstract fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int): Pair<Int, Int>

    open fun onDetached() {}

    @MainThread
    open fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * Bind the renderer with item and bubble view.
     */
    @CallSuper
    @MainThread
    open fun bind(item: Identifiable, view: BubbleView) {
        @Suppress("UNCHECKED_CAST")
        this.boundItem = item as? T ?: error(
            "${javaClass.name} should be attached with " +
                    "correct item class. Got ${item::class.java.name}."
        )
        this.boundView = view
    }

    /**
     * Unbind the renderer.
     */
    @MainThread
    fun unbind() {
        this.boundItem = null
        this.boundView = null
    }

    /**
     * context comes from the bound view, so it throws when unbound just as view does.
     */
    val context: Context
        get() = view.context

    /**
     * item, view and context throw until bind has run, and again after unbind.
     */
    val item: T
        get() = boundItem ?: error("Not bound!")

    val view: BubbleView
        get() = boundView ?: error("Not bound!")
}
