/*
 * A list item that inflates R.layout.item_name and shows its name in the row's cached text view.
 */
package unnamed

import android.view.View

public class TextItem(@JvmField public val name: String) : LayoutItem(R.layout.item_name) {
        override fun bindItem(itemView: View, position: Int) {
            itemView.findCachedTextView().text = name
        }
    }
