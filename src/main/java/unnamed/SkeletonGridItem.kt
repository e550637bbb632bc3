/*
 * Placeholder grid cell spanning the given column count, which inflates a skeleton layout and has
 * nothing to bind.
 */
package unnamed

import android.view.View

class SkeletonGridItem(
    spanCount: Int
) : LayoutItem(
    layoutRes = SharedLayoutIds.skeleton_item,
    span = spanCount
) {
    override fun bindItem(itemView: View, position: Int) {
        // Nothing to do here.
    }
}
