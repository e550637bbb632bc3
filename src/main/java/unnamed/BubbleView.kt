/*
 * Draws, measures and handles touches for a single item by delegating each step to a renderer
 * chosen by the item's class. setItem swaps the renderer through a registry of idle renderers
 * keyed by class name, which every BubbleView in the process shares, and then schedules a redraw.
 * Each override falls back to the plain View behaviour when no renderer is bound or the renderer
 * returns null.
 */
package unnamed

import androidx.core.view.doOnDetach

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class BubbleView(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attributeSet, defStyle) {

    companion object {
        /**
         * A single instance shared by every BubbleView, handed out for items that are not
         * BubbleItem when no recycled renderer is waiting.
         */
        private val pool = CanvasViewDelegate()
        private val registry = mutableMapOf<String, MutableList<ItemRenderer<*>>>()

        // Reuses the current renderer for the same item class, otherwise recycles it and takes one from the registry
        private fun selectRenderer(
            current: ItemRenderer<*>?,
            item: Identifiable,
            view: BubbleView
        ): ItemRenderer<*> {
            var renderer = current

            // The current renderer is unbound even when it is kept, so it is always rebound to the
            // new item below.
            if (renderer != null) renderer.unbind()

            if (renderer == null || renderer.itemClass != item.javaClass) {
                if (renderer != null) {
                    renderer.onDetached()
                    // A renderer is parked only if a list already exists for its class name;
                    // getOrPut below is what creates these lists.
                    registry[renderer.itemClass.name]?.add(renderer)
                }
                renderer = registry.getOrPut(item.javaClass.name) { mutableListOf() }
                    .removeFirstOrNull()
                    ?: if (item is BubbleItem) ChatTextBubble() else pool
            }

            renderer.bind(item, view)
            return renderer
        }
    }

    private var currentRenderer: ItemRenderer<*>? = null
    var longPressListener: ((Int, Int) -> Unit)? = null

    init {
        doOnDetach { currentRenderer?.onDetached() }
    }

    fun setItem(item: Identifiable) {
        currentRenderer = selectRenderer(currentRenderer, item, this)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        currentRenderer?.draw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Null means no renderer is bound, so the default View measurement runs.
        val dims = currentRenderer?.measure(widthMeasureSpec, heightMeasureSpec)
        if (dims != null) {
            setMeasuredDimension(dims.first, dims.second)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return currentRenderer?.onTouchEvent(event) ?: super.onTouchEvent(event)
    }

    fun setOnLongPressListener(listener: (Int, Int) -> Unit) {
        longPressListener = listener
    }
}
