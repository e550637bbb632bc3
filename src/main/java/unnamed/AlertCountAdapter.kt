/*
 * Hint item whose title shows a pluralized alert count; setAlertCount only stores the new value,
 * so the title changes at the next bindItem call.
 */
package unnamed

import android.view.View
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

    fun setAlertCount(count: Int) {
        alertCount = count
    }

    override fun bindItem(itemView: View, position: Int) {
        super.bindItem(itemView, position)
        val view = itemView
        // The count is passed both to choose the plural form and as the format argument.
        findTitleView(view).text = context.resources.getQuantityString(PluralRes.alert_count, alertCount, alertCount)
    }
}
