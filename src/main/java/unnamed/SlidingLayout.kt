/*
 * Lets the user drag a wrapped content view rightwards from the left edge to dismiss it. Touches
 * pass through a ViewDragHelper that captures the content only on left-edge drags while sliding is
 * allowed. Each position change goes to the listener. On release the helper settles the content
 * either off-screen or back to zero, and computeScroll keeps that animation running. When the
 * helper goes idle with the content fully off to the right, onClosed fires.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper

/**
 * Wraps [content] so that the user can drag it off to the right from the left edge. Let go past a
 * third of the width, or flung right, it slides away and the listener hears onClosed; otherwise
 * it settles back. With [showSeparator] a thin shadow runs along the content's left edge.
 */
class SlidingLayout(context: Context, private val content: View, showSeparator: Boolean) : FrameLayout(context) {

    interface SlidingLayoutListener {
        fun onSlide(percentOpen: Float, slideDistance: Int)
        fun onClosed()
    }

    private var canSlide = true
    private var listener: SlidingLayoutListener? = null
    private val separatorPaint: Paint? = if (showSeparator) Paint().apply { color = 0x33000000 } else null
    private val separatorWidth = context.dpToPx(4f)

    /**
     * The content is never captured by touching it directly, because tryCaptureView returns false.
     * Only a drag that starts at the left edge captures it, and only while canSlide is true.
     */
    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = false

        override fun onEdgeDragStarted(edgeFlags: Int, pointerId: Int) {
            if (canSlide) dragHelper.captureChildView(content, pointerId)
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int = left.coerceIn(0, width)

        override fun getViewHorizontalDragRange(child: View): Int = width

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            // percentOpen runs from 1 to 0 as the view moves right. With width 1000 and left 250,
            // it is 0.75, and 250 is passed as the distance.
            listener?.onSlide(1f - left.toFloat() / width, left)
            invalidate()
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // Any rightward fling closes the view. So does a release past a third of the width,
            // whatever the fling direction. With width 900, a release at left 301 closes and one
            // at 300 returns to 0.
            val close = xvel > 0f || releasedChild.left > width / 3
            dragHelper.settleCapturedViewAt(if (close) width else 0, releasedChild.top)
            invalidate()
        }

        override fun onViewDragStateChanged(state: Int) {
            // The width > 0 check keeps an idle state in an unmeasured, zero-width layout from
            // reporting a close.
            if (state == ViewDragHelper.STATE_IDLE && content.left >= width && width > 0) listener?.onClosed()
        }
    }).apply { setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT) }

    fun setCanSlide(canSlide: Boolean) {
        this.canSlide = canSlide
    }

    fun setListener(listener: SlidingLayoutListener?) {
        this.listener = listener
    }

    /**
     * When sliding is off, nothing is intercepted, so children receive their touches normally.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        canSlide && dragHelper.shouldInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!canSlide) return super.onTouchEvent(ev)
        dragHelper.processTouchEvent(ev)
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move
        // and the up event.
        return true
    }

    override fun computeScroll() {
        // continueSettling returns true while the settle animation is still moving, so each frame
        // schedules the next one.
        if (dragHelper.continueSettling(true)) postInvalidateOnAnimation()
    }

    /**
     * The shadow is drawn after the children so that it lies over them, just left of the content's
     * current edge.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        separatorPaint?.let {
            canvas.drawRect(content.left - separatorWidth, content.top.toFloat(), content.left.toFloat(), content.bottom.toFloat(), it)
        }
    }
}
