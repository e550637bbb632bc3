package unnamed

import android.view.View

class QuotaItem(var span: Int, var quota: Int, var displayType: ViewMode) :
    LayoutItem(LayoutIds.quotaItem, span = span) {

    /**
     * The item count equals span, so one layout item covers span positions.
     */
    override fun getItemCount() = span

    override fun bindItem(itemView: View, position: Int) {
        findIconView(itemView).setImageResource(DrawableIds.quotaIcon)
        // The quota number is formatted into the text resource for the title view.
        findTitleView(itemView).text = itemView.context.getStringFormatted(
            ResourceIds.quotaText,
            quota
        )
        findContentView(itemView).setText(ResourceIds.quotaTitle)

        itemView.applyDisplayType(displayType)
    }
}
