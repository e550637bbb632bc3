/*
 * Turns a drag over a RecyclerView into a contiguous range selection, reported item by item
 * through onAdd and onRemove. Once startSelection fixes the anchor, onInterceptTouchEvent claims
 * the gesture and onTouchEvent passes each move to updateSelection. updateSelection maps the
 * finger to an adapter position and lets updateSelectedRange report the change. In the top or
 * bottom fifth of the list, a 16 ms main-thread timer scrolls the list and replays the last touch
 * until the finger leaves that zone or endSelection runs.
 */
package unnamed

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.App
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class DragSelectTouchListener(
    val onAdd: (position: Int) -> Unit,
    val onRemove: (position: Int) -> Unit
) : RecyclerView.OnItemTouchListener {

    var isSelecting = false
    var scrollTriggered = false
    /**
     * Last finger position, which the auto-scroll timer replays on each tick because a still
     * finger produces no new touch events.
     */
    var lastTouch: Pair<Float, Float>? = null
    var autoScrollDisposable: Disposable? = null
    var anchorPosition = RecyclerView.NO_POSITION
    var currentPosition = RecyclerView.NO_POSITION

    override fun onTouchEvent(recyclerView: RecyclerView, e: MotionEvent) {
        if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) {
            endSelection()
        } else {
            updateSelection(e.x, e.y, recyclerView)
        }
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (isSelecting && e.actionMasked == MotionEvent.ACTION_UP) {
            endSelection()
        }
        // Returning true while selecting routes the rest of the gesture to onTouchEvent instead of
        // letting the list handle it.
        return isSelecting
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    fun startSelection(position: Int) {
        anchorPosition = position
        currentPosition = position
        isSelecting = true
    }

    fun endSelection() {
        isSelecting = false
        scrollTriggered = false
        lastTouch = null
        autoScrollDisposable?.dispose()
        autoScrollDisposable = null

        // Example: anchor 3 and current 7 give 5 items, while a selection that never moved leaves
        // anchor equal to current, so the total is 1 and nothing is logged.
        val total = abs(anchorPosition - currentPosition) + 1
        if (total > 1) {
            App.appConfig.logEvent(AnalyticsEvents.dragSelect, mapOf("total selected" to total))
        }
    }

    fun updateSelection(mx: Float, my: Float, recyclerView: RecyclerView) {
        lastTouch = Pair(mx, my)

        val triggerScrollMinFraction = 0.2f
        val triggerScrollMaxFraction = 0.8f
        val triggerScrollMin = recyclerView.height * triggerScrollMinFraction
        val triggerScrollMax = recyclerView.height * triggerScrollMaxFraction

        // Auto scrolling is only allowed once the touch has been between the edge zones
        if (!scrollTriggered && my > triggerScrollMin && my < triggerScrollMax) {
            scrollTriggered = true
        }

        when {
            // Scroll up
            scrollTriggered && my <= triggerScrollMin -> {
                // With height 1000 the upper zone is y ≤ 200, so y 50 gives delta -0.75 and each
                // tick scrolls up by 75% of dpToPx(6.4f), faster nearer the edge.
                startAutoScroll(recyclerView) { y ->
                    val delta = -(1f - (y / triggerScrollMin))
                    (recyclerView.dpToPx(6.4f) * delta).toInt()
                }
            }

            // Scroll down
            scrollTriggered && my >= triggerScrollMax -> {
                startAutoScroll(recyclerView) { y ->
                    val base = recyclerView.height - triggerScrollMax
                    val origin = recyclerView.height
                    // Mirrors the upper zone: with height 1000, y 950 gives 1 - 50/200 = 0.75, and
                    // y 800 gives 0.
                    val delta = 1f - ((origin - y) / base)
                    (recyclerView.dpToPx(6.4f) * delta).toInt()
                }
            }

            // Not scrolling
            else -> {
                // Leaving the edge zones stops scrolling, and clearing the disposable lets a later
                // startAutoScroll install the lambda for the new direction.
                autoScrollDisposable?.dispose()
                autoScrollDisposable = null
            }
        }

        // A touch between items or outside every child finds no view and leaves the range
        // unchanged.
        recyclerView.findChildViewUnder(mx, my)?.let { item ->
            updateSelectedRange(recyclerView.getChildAdapterPosition(item))
        }
    }

    fun updateSelectedRange(position: Int) {
        // Example with anchor 5: moving from 5 to 8 adds 6, 7 and 8, and then moving to 3 adds 3
        // and 4 and removes 6, 7 and 8. The anchor is never reported, and because the loop
        // includes the old endpoint, that endpoint can be passed to onAdd again.
        if (position > currentPosition) { // Dragging towards higher positions
            for (i in currentPosition..position) {
                if (i < anchorPosition && i < position) { // Items passed below the anchor leave the selection
                    onRemove(i)

                } else if (i > anchorPosition) { // Items passed above the anchor join the selection
                    onAdd(i)
                }
            }
        } else if (position < currentPosition) { // Dragging towards lower positions
            for (i in position..currentPosition) {
                if (i > anchorPosition && i > position) { // Items passed above the anchor leave the selection
                    onRemove(i)

                } else if (i < anchorPosition) { // Items passed below the anchor join the selection
                    onAdd(i)
                }
            }
        }
        currentPosition = position
    }

    fun startAutoScroll(recyclerView: RecyclerView, calcScrollBy: (x: Float) -> Int) {
        // The timer is built only when none is running, so the lambda from the first call stays in
        // use until the timer is disposed.
        if (autoScrollDisposable == null) {
            autoScrollDisposable = Observable.interval(16L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe {
                lastTouch?.let {
                    val (x, y) = it
                    // Clamping y to the list bounds caps delta at a full step when the finger goes
                    // past the edge.
                    recyclerView.nestedScrollBy(0, calcScrollBy(y.coerceIn(0f, recyclerView.height.toFloat())))
                    // Replaying the touch selects items that scroll under a still finger, and its
                    // nested startAutoScroll call does nothing while this timer exists.
                    updateSelection(x, y, recyclerView)
                }
            }
        }
    }

    companion object
}
