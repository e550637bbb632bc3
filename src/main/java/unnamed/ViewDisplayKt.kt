/*
 * Makes an item view span every column of a staggered grid when the display mode is tiles. In
 * other modes the view's layout params are left unchanged. The margins are copied onto the new
 * params explicitly.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

fun View.applyDisplayType(displayType: ViewMode) = applyTileLayout(displayType)

fun View.applyTileLayout(displayType: ViewMode) {
  if (displayType == ViewMode.TILES) {
    val lp = layoutParams as RecyclerView.LayoutParams
    val staggeredGridLayoutParams = StaggeredGridLayoutManager.LayoutParams(lp)
    staggeredGridLayoutParams.setFullSpan(true)
    staggeredGridLayoutParams.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin)
    layoutParams = staggeredGridLayoutParams
  }
}
