package unnamed

import com.galtetor.app.base.view.PrivateActivity

/**
 * Hint item that shows the number of alerts.
 */
class AlertCountAdapter(
    activity: PrivateActivity,
    listener: AlbumHint.Listener?,
    private var alertCount: Int,
    columnCount: Int
) : HintItem(activity, HintItemConfig(), listener, columnCount) {

    /**
     * Only stores the count; the title shows it after the next bind.
     */
    fun setAlertCount(count: Int) {
        alertCount = count
    }

    override fun onBindViewHolder(holder: LayoutItem.ItemViewHolder, position: Int) {
        val view = holder.itemView
        // The count is passed twice: first to pick the plural form, then as the format argument.
        ViewHolderBinder.titleView(view).text = view.context.resources.getQuantityString(PluralRes.alert_count, alertCount, alertCount)
    }
}
