/*
 * A list layout item that shows a quota icon, the quota count formatted into text and a fixed
 * title, then applies the chosen display mode.
 */
package unnamed

import android.view.View
import android.widget.TextView

class QuotaItem(var span: Int, var quota: Int, var displayType: ViewMode) :
    LayoutItem(LayoutIds.quotaItem, span = span) {

    /**
     * Reports as many items as the span it occupies.
     */
    override val itemCount: Int
        get() = span

    override fun bindItem(itemView: View, position: Int) {
        itemView.findIconView().setImageResource(DrawableIds.quotaIcon)
        itemView.findTitleView().text = itemView.context.getStringFormatted(
            ResourceIds.quotaText,
            quota
        )
        itemView.findViewById<TextView>(R.id.content).setText(ResourceIds.quotaTitle)

        itemView.applyDisplayType(displayType)
    }
}
