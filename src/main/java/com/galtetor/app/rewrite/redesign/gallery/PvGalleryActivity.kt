package com.galtetor.app.rewrite.redesign.gallery

import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import unnamed.locationOnScreen

/**
 * After the next layout of [view], scrolls the recycler view by how far it has moved vertically on screen
 * from the given screen location.
 */
class ScrollOffsetListener(
    private val view: View,
    private val recyclerView: RecyclerView,
    private val offsets: IntArray
) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removed before scrolling so this runs only once and later layouts don't scroll again.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val newOffsets = recyclerView.locationOnScreen()
        // Only the vertical shift is corrected, e.g. moved from y 300 to 340 scrolls by 40.
        val delta = newOffsets[1] - offsets[1]
        recyclerView.scrollBy(0, delta)
    }
}
