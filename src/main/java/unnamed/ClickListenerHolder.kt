/*
 * List item for the action button layout, where each bind wires the button so every click runs the
 * supplied callback.
 */
package unnamed

import android.view.View

class ClickListenerHolder(
    private val listener: () -> Unit
) : LayoutItem(LayoutIds.actionButtonItem) {
    override fun bindItem(itemView: View, position: Int) {
        itemView.requireViewById<android.widget.Button>(ViewIds.button).setOnClickListener { notifyClick(it) }

    }

    private fun notifyClick(v: View) {
        listener()
    }
}
