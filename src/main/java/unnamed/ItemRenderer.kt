package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import androidx.annotation.CallSuper
import androidx.annotation.MainThread

/**
 * Draws one bound item inside a BubbleView; the item and view are set by bind and cleared by
 * unbind.
 */
abstract class ItemRenderer<T : Identifiable>(private val itemClass: Class<T>) {
    /**
     * One Paint is reused for every draw and survives unbind.
     */
    private val paint = Paint()
    private var view: BubbleView? = null
    private var item: T? = null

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
        this.item = item as? T ?: error(
            "${javaClass.name} should be attached with " +
                    "correct item class. Got ${item::class.java.name}."
        )
        this.view = view
    }

    /**
     * Unbind the renderer.
     */
    @MainThread
    fun unbind() {
        this.item = null
        this.view = null
    }

    fun getItemClass(): Class<T> {
        return itemClass
    }

    fun getContext(): Context {
        return getView().context
    }

    /**
     * getItem, getView and getContext throw until bind has run, and again after unbind.
     */
    fun getItem(): T = item ?: error("Not bound!")

    fun getPaint(): Paint = paint

    fun getView(): BubbleView = view ?: error("Not bound!")
}
