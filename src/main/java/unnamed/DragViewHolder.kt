/*
 * Lets a list row start a drag after a short press, and animates the row lifting and dropping. A
 * touch down sets a pressed flag and schedules a check 150 ms later. If the finger is still down
 * when the check runs, the row asks the ListSelector to start dragging it. animatePress scales the
 * view up to dragScale and raises its elevation, and endDrag runs the same animation in reverse.
 */
package unnamed

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class DragViewHolder(v: View, touchHelper: ListSelector<*, *>) : RecyclerView.ViewHolder(v) {
    private var pressed = false
    var isDragging = false
    private val dragElevation = v.context.resources.getDimension(R.dimen.drag_elevation)
    private val dragScale = 1.1f
    private val longPressCheck = Runnable { notifyLongPress(touchHelper) }
    private fun notifyLongPress(touchHelper: ListSelector<*, *>) {
        if (pressed) {
            touchHelper.startDrag(this)
        }
    }

    fun endDrag(duration: Long = 100) {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener {
            val value = it.animatedValue as Float

            // value runs from 0 to 1, so scale falls from 1.1 to 1.0 and elevation falls from
            // dragElevation to 0. Halfway, scale is 1.05.
            itemView.scaleX = 1f + (1f - value) * (dragScale - 1)
            itemView.scaleY = 1f + (1f - value) * (dragScale - 1)
            itemView.elevation = (1f - value) * dragElevation
        }
        animator.duration = duration
        animator.start()
    }

    fun animatePress(duration: Long) {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener {
            val value = it.animatedValue as Float

            itemView.scaleX = 1f + (value) * (dragScale - 1)
            itemView.scaleY = 1f + (value) * (dragScale - 1)
            itemView.elevation = value * dragElevation
        }
        animator.duration = duration
        animator.start()
    }

    private fun onTouchEvent(v: View, touchHelper: ListSelector<*, *>, touchedView: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pressed = true
                // Clears any pending check first, so repeated downs leave only one scheduled
                // callback.
                v.removeCallbacks(longPressCheck)
                v.postDelayed(longPressCheck, 150)
            }
            MotionEvent.ACTION_UP -> {
                pressed = false
            }

            MotionEvent.ACTION_CANCEL -> {
                pressed = false
            }
        }
        // Always returns true, which consumes the event, so the view's own onTouchEvent never sees
        // these touches.
        return true
    }

    init {
        v.setOnTouchListener { handleView, event ->
            onTouchEvent(v, touchHelper, handleView, event)
        }
    }
}
