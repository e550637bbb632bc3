/*
 * Computes per-item offsets for a RecyclerView grid from a single margin value. Items laid out by
 * a staggered grid get half the margin on each side. Other items use adapter position modulo
 * spanCount to find their column, so first- and last-column items sit flush with the edges. Every
 * item gets the full margin on top and nothing at the bottom.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class GridSpacingItemDecoration(
        private val margin: Int,
        var spanCount: Int = 1
) : RecyclerView.ItemDecoration() {

    /**
     * Integer division, so margin 10 gives spacing 3 and edgeSpacing 5.
     */
    private val spacing = margin / 3
    private val edgeSpacing = margin / 2

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        if (view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            // Staggered grid
            outRect.right = edgeSpacing
            outRect.left = edgeSpacing
            outRect.top = margin
            outRect.bottom = 0

            return
        }

        val position = parent.getChildAdapterPosition(view)
        // With spanCount 3, position 7 gives column 1, a middle column with spacing on both sides.
        val column = position % spanCount
        // With margin 10, column 0 gets left 0 and right 6. With spanCount 1, every item takes
        // this branch.
        if (column == 0) {
            outRect.left = 0
            outRect.right = spacing * 2
        } else if (column >= spanCount - 1) {
            outRect.left = spacing * 2
            outRect.right = 0
        } else {
            outRect.right = spacing
            outRect.left = spacing
        }
        outRect.top = margin
        outRect.bottom = 0
    }
}

/** The rewrite screens name the grid spacing decoration GridSpacingDecoration. */
typealias GridSpacingDecoration = GridSpacingItemDecoration
