/*
 * Shows album icon choices in a RecyclerView, with selection support from AlbumSelectionAdapter. A
 * tap goes to handleSelectionClick first, and the icon is reported to adapterListener only when
 * that returns false. Full binds set the icon image and the selection overlay, while binds
 * carrying SelectionChangePayload refresh only the overlay, so the icon is not reloaded.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class ItemAdapter(
    context: Context,
    selectionListener: SelectionCallbacks<PvAlbumIconItem>?,
    private val adapterListener: IconCallback?
) : AlbumSelectionAdapter<PvAlbumIconItem, ItemAdapter.ItemViewHolder>(selectionListener, true, showSelectionIcon = true, startInSelectionMode = false) {

    private val inflater = LayoutInflater.from(context)

    override fun areItemsTheSame(oldItem: PvAlbumIconItem, newItem: PvAlbumIconItem): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: PvAlbumIconItem, newItem: PvAlbumIconItem): Boolean {
        // Because only id is compared, an item that keeps its id is also treated as unchanged in
        // content.
        return oldItem.id == newItem.id
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(items()[position])
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int, payloads: MutableList<Any>) {
        holder.bind(items()[position], payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val viewBinding = AlbumIconItemBinding.inflate(inflater, parent, false)
        return ItemViewHolder(viewBinding)
    }

    inner class ItemViewHolder(private val binding: AlbumIconItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Null until the first bind, and clicks are ignored while it is null; every bind replaces
         * it, so the click listener sees the item most recently bound.
         */
        var boundItem: PvAlbumIconItem? = null

        init {
            binding.root.setOnClickListener {
                val item = boundItem
                if (item != null && !handleSelectionClick(item)) {
                    adapterListener?.onIconChanged(item.icon)
                }
            }
        }

        fun bind(item: PvAlbumIconItem, payloads: List<Any>? = null) {
            boundItem = item
            if (!payloads.isNullOrEmpty()) {
                // Process the payloads
                payloads.forEach {
                    if (it is SelectionChangePayload) {
                        val payload = it
                        binding.selection.setVisible(payload.isInSelectionMode && payload.isSelected)
                        // The checked state is taken from the bound item rather than the payload,
                        // and the attribute is negated when the item is not selected, giving
                        // -state_checked.
                        binding.selection.setImageState(intArrayOf(android.R.attr.state_checked * if (item.isSelected) 1 else -1), true)
                    }
                }
            } else {
                binding.icon.setImageResource(item.icon.drawable)
                binding.selection.setVisible(item.isInSelectionMode && item.isSelected)
                binding.selection.setImageState(intArrayOf(android.R.attr.state_checked * if (item.isSelected) 1 else -1), true)
            }
        }
    }
}
