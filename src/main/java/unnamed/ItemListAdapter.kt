package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class ItemListAdapter(
    private val items: List<NavStackItem>,
    private val navigationListener: ProgressStepper
) : RecyclerView.Adapter<ItemListAdapter.ItemViewHolder>() {

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FileItemBinding
        .inflate(LayoutInflater.from(parent.context), parent, false)
        .let(::ItemViewHolder)

    override fun onViewRecycled(holder: ItemViewHolder) {
        super.onViewRecycled(holder)
        holder.unbind()
    }

    override fun getItemCount(): Int = items.size

    inner class ItemViewHolder(val binding: FileItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: NavStackItem) {
            if (item.url.startsWith("ks://")) {
                binding.title.text = itemView.context.getString(ResourceIds.internalPageTitle)
                binding.url.visibility = View.GONE
            } else {
                binding.title.text = item.title
                binding.url.text = item.url
                binding.url.visibility = View.VISIBLE
            }
            val favicon = item.faviconFile
            if (favicon != null) {
                Glide.with(binding.favicon).load(favicon)
                    .placeholder(MenuIcons.defaultFavicon)
                    .error(MenuIcons.defaultFavicon)
                    .into(binding.favicon)
            } else {
                // The pending request is cleared first, so an earlier load for this recycled view
                // cannot later replace the default icon.
                Glide.with(binding.favicon).clear(binding.favicon)
                binding.favicon.setImageResource(MenuIcons.defaultFavicon)
            }
            binding.root.setOnClickListener { navigationListener.advance(item.steps) }
        }

        fun unbind() {
            // This cancels any favicon load still running for the recycled row.
            Glide.with(binding.favicon).clear(binding.favicon)
        }
    }
}
