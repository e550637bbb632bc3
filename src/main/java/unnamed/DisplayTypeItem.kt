/*
 * A layout item that counts as span positions; binding attaches the listener to the click target
 * and applies the current display type to the view.
 */
package unnamed

import android.view.View
import com.galtetor.app.R

class DisplayTypeItem(@JvmField var span: Int, @JvmField var displayType: ViewMode, @JvmField var listener: () -> Unit) :
        LayoutItem(R.layout.item_display_type, span = span) {

    override fun bindItem(itemView: View, position: Int) {
        itemView.findViewById<View>(R.id.clickTarget).setOnClickListener { listener() }
        itemView.applyDisplayType(displayType)
    }

    /**
     * Setters only change fields, so a bound view changes on its next bind.
     */
    fun setDisplayType(newDisplayType: ViewMode) {
        displayType = newDisplayType
    }

    override val itemCount: Int
        get() = span

    fun setSpan(newSpan: Int) {
        span = newSpan
    }
}
