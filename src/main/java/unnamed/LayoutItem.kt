/*
 * Adapts one layout resource to the base view-holder adapter. The factory inflates layoutRes into
 * a plain ItemViewHolder without attaching it to the parent. bind passes each holder's view and
 * position to the subclass's bindItem. bind is final, so subclasses supply only bindItem and
 * cannot bypass that path.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class LayoutItem(@LayoutRes val layoutRes: Int,
                          private val dragDirs: Int = 0,
                          private val swipeDirs: Int = 0,
                          private val span: Int = 1) : BaseViewHolderAdapter<LayoutItem.ItemViewHolder>() {

    abstract fun bindItem(itemView: View, position: Int)

    override val itemCount get() = span

    override val headerCount get() = swipeDirs

    override val footerCount get() = dragDirs

    override val viewHolderFactory: (ViewGroup) -> ItemViewHolder = { parent ->
        ItemViewHolder(LayoutInflater.from(parent.context)
                .inflate(layoutRes, parent, false))

    }

    final override fun bind(holder: ItemViewHolder, position: Int) {
        bindItem(holder.itemView, position)
    }

    class ItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
