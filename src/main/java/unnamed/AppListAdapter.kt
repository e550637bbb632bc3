/*
 * Shows a list of AppInfo entries in a RecyclerView and reports the tapped entry to onAppSelected.
 * setItems replaces the whole list, and onBindViewHolder hands each row its entry, which the
 * holder keeps for its click listener.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class AppListAdapter(
    context: Context,
    private val onAppSelected: (AppInfo) -> Unit,
) : RecyclerView.Adapter<AppListAdapter.AppViewHolder>() {
    private val items = mutableListOf<AppInfo>()
    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return AppViewHolder(
            ItemAppBinding.inflate(inflater,parent, false)
        )
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<AppInfo>) {
        // Copies into the adapter's own list, so later changes to the caller's list do not show
        // until setItems runs again.
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    inner class AppViewHolder(val binding: ItemAppBinding) : RecyclerView.ViewHolder(binding.root) {
        private var item: AppInfo? = null

        init {
            // Set once per holder and reads item only at click time, so a recycled holder reports
            // its latest entry, and a click before any bind does nothing.
            binding.root.setOnClickListener {
                item?.let(onAppSelected)
            }
        }

        fun bind(item: AppInfo) {
            this.item = item
            binding.appName.text = item.name
            binding.appIcon.setImageDrawable(item.icon)
        }
    }
}
