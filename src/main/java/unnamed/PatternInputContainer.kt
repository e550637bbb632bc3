/*
 * Wraps a pattern-drawing view as a lock input and forwards its events to the container's
 * listener. Starting a pattern calls onCancel and clearing calls onCleared. A completed pattern of
 * two or more cells goes to onEntryRemoved as a comma-free string. The last added cell is
 * remembered so getTouchPoint can report its on-screen centre, falling back to the view's centre.
 */
package unnamed

import android.content.Context
import android.graphics.Point
import android.widget.ViewFlipper
import com.getkeepsafe.core.android.commonlogin.lockscreen.views.LockPatternView

class PatternInputContainer(
    context: Context,
    isCreating: Boolean,
    viewFlipper: ViewFlipper,
    hideTouchesEnabled: Boolean) : LockInputContainer<LockPatternView>(context, isCreating, 1, viewFlipper), LockPatternView.OnPatternListener {
    private var inputMode = LockType2.PATTERN
    /**
     * Latest cell the user touched; clear does not reset it, so the touch point stays on this cell
     * until another cell is added.
     */
    private var lastCell: LockPatternView.Cell? = null

    init {
        // Don't use stealth mode when creating
        view.setInStealthMode(!isCreating && hideTouchesEnabled)
        view.setOnPatternListener(this)
    }

    override fun onPatternStarted() {
        listener.onCancel()
    }

    override fun onPatternCellAdded(pattern: MutableList<LockPatternView.Cell>) {
        if (pattern.isNotEmpty()) {
            lastCell = pattern[pattern.size - 1]
        }
    }

    override fun onPatternComplete(pattern: MutableList<LockPatternView.Cell>) {
        // Only patterns of more than one cell are reported
        if (pattern.size > 1) {
            // Commas are removed from the pattern's string form before it is passed on.
            listener.onEntryRemoved(LockPatternView.patternToString(pattern).replace(",", ""))
        }
    }

    override fun onPatternCleared() {
        listener.onCleared()
    }

    override fun clear() {
        view.clearPattern()
    }

    override fun getKeypad(): LockType2 = inputMode

    override fun getTouchPoint(): Point {
        // getLocationOnScreen fills the array with the view's top-left corner. Example: a 300x300
        // view at (100,200) with no cell yet gives (250,350).
        val xy = IntArray(2)
        view.getLocationOnScreen(xy)
        val x = xy[0]
        val y = xy[1]

        val last = lastCell
        val cellX: Int
        val cellY: Int
        if (last == null) {
            cellX = x + view.width / 2
            cellY = y + view.height / 2
        } else {
            cellX = x + view.centerXForColumn(last.column).toInt()
            cellY = y + view.centerYForRow(last.row).toInt()
        }
        return Point(cellX, cellY)
    }
}
