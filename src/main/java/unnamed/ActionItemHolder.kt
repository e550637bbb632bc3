/*
 * Binds a fixed action row: tapping the whole item view runs the given listener, and its icon and
 * label come from fixed resources.
 */
package unnamed

import android.view.View

internal class ActionItemHolder(private val listener: () -> Unit) : LayoutItem(LayoutIds.item_action) {

    override fun bindItem(itemView: View, position: Int) {
        itemView.setOnClickListener {
            listener()
        }

        itemView.findAppIcon().setImageResource(DrawableIds.action_icon)
        itemView.findAppName().setText(ResourceIds.action_name)
    }
}
