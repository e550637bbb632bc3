/*
 * A layout item spanning the given column count. When bound, it forwards clicks on its learn-more
 * button to the constructor's callback, replacing any listener left by an earlier binding.
 */
package unnamed

import android.view.View

class LearnMoreItem(columnCount: Int, private val learnMoreListener: () -> Unit) : LayoutItem(LayoutIds.learnMoreItem, span = columnCount) {

    override fun bindItem(itemView: View, position: Int) {
        itemView.findViewById<View>(R.id.learnMoreButton).setOnClickListener { onLearnMoreClicked() }
    }

    private fun onLearnMoreClicked() {
        learnMoreListener()
    }
}
