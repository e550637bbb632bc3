/*
 * RecyclerView adapter that shows a list of AppInfo as rows with a name and an icon. setItems
 * replaces the whole list and redraws every row. Tapping a row hands the AppInfo currently bound
 * to that row to the listener.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class ItemListAdapter2(
    private val context: Context,
    private val listener: AppInfoListener?,
) : RecyclerView.Adapter<ItemListAdapter2.ItemViewHolder>() {
    private val inflater by lazy { LayoutInflater.from(context) }

    private val items = mutableListOf<AppInfo>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) = holder.bind(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = ItemBinding.inflate(inflater, parent, false)
        return ItemViewHolder(binding)
    }

    inner class ItemViewHolder(val binding: ItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Stays null until the first bind, so a tap before that does nothing.
         */
        var item: AppInfo? = null

        init {
            // Notify the listener with the item currently bound to this holder
            binding.root.setOnClickListener {
                item?.let { listener?.onAppInfo(it) }
            }
        }

        fun bind(item: AppInfo) {
            this.item = item
            binding.name.text = item.name
            binding.icon.setImageDrawable(item.icon)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<AppInfo>) {
        // Copies into this adapter's own list, so later changes to the caller's list show only
        // after the next setItems.
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }
}
