/*
 * Sets per-item offsets so that each column gets its share of the horizontal margin, and every row
 * after the first gets the full margin above it.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView item decoration that spreads a margin evenly between grid columns.
 */
class GridSpacingItemDecoration2(
    val margin: Int,
    var columns: Int
) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val itemPosition = parent.getChildAdapterPosition(view)
        val column = itemPosition % columns
        val incr = margin.toFloat() / columns.toFloat()

        outRect.left = (column * incr).toInt()
        // Example: with margin 30 and 3 columns, incr is 10. Column 1 gets left 10 and right 30 -
        // 20 = 10.
        outRect.right = margin - ((column + 1) * incr).toInt()

        if (itemPosition >= columns)
            outRect.top = margin

        outRect.bottom = 0
    }
}
