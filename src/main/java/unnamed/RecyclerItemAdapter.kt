package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over items that build and bind their own rows: one row per item, items
 * of one class share a view type.
 */
class RecyclerItemAdapter<T : BaseRecyclerItem<*>> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items: MutableList<T> = mutableListOf()

    fun updateItems(newItems: List<T>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun notifyItemUpdated(item: T) {
        val index = items.indexOf(item)
        if (index >= 0) notifyItemChanged(index)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].itemId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        items.first { it.itemId == viewType }.viewHolderFactory(parent)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (items[position] as BaseRecyclerItem<RecyclerView.ViewHolder>).bindViewHolder(holder, position)
    }
}
