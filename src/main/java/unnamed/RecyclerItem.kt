package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * One entry of a RecyclerItemAdapter list: the grid columns its row spans, the drag and swipe
 * directions it allows, and how it binds its row.
 */
interface RecyclerItem<VH : RecyclerView.ViewHolder> {
    val itemCount: Int
    val headerCount: Int
    val footerCount: Int

    fun bindViewHolder(holder: VH, position: Int)
}
