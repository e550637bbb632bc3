/*
 * Shows a fixed header view at position 0 followed by album rows, so a row's list index is its
 * adapter position minus one. submitItems diffs the old list against the new one, replaces the
 * backing list, then dispatches the changes. The diff callback also counts the header, so its
 * positions match the adapter's. Each row's menu button opens a popup, and the chosen action is
 * forwarded with the bound album to the listener, if there is one.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

class AlbumListAdapter(
        private val context: Context,
        private val headerView: View,
        private val listener: AlbumActionListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Changed only by submitItems; position p > 0 maps to items[p - 1].
     */
    private val items = mutableListOf<AlbumItem2>()
    private val inflater by lazy { LayoutInflater.from(context) }

    /**
     * The extra 1 is the header, so an empty album list still shows one row.
     */
    override fun getItemCount(): Int = 1 + items.size

    /**
     * Only position 0 is the header; every later position is an album row.
     */
    override fun getItemViewType(position: Int) = if (position < 1) HEADER_VIEW_TYPE else ITEM_VIEW_TYPE

    fun submitItems(newItems: List<AlbumItem2>) {
        // The diff must run before clear: the callback holds this same list object as oldList, so
        // clearing first would make the old list look empty.
        val result = DiffUtil.calculateDiff(AlbumDiffCallback(items, newItems))
        items.clear()
        items.addAll(newItems)
        // Dispatched after the list is replaced, so item counts read during the update already
        // match the new items.
        result.dispatchUpdatesTo(this)
    }

    /**
     * A header holder fails the cast and is left as is; for rows, position 3 binds items[2].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? AlbumViewHolder)?.bind(items[position - 1])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every header holder wraps the same headerView instance passed to the constructor.
        if (viewType == HEADER_VIEW_TYPE) return HeaderViewHolder(headerView)
        val binding = AlbumItemBinding.inflate(inflater, parent, false)
        return AlbumViewHolder(binding)
    }

    inner class AlbumViewHolder(private val binding: AlbumItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Stays null until bind runs, and a menu click does nothing while it is null.
         */
        private var albumItem: AlbumItem2? = null

        init {
            // Set once per holder; the click reads albumItem at click time, so it follows later
            // rebinding.
            binding.buttonMenu.setOnClickListener { view -> showPopupMenu(this, this@AlbumListAdapter, view) }
        }

        private fun onMenuItemClick(adapter: AlbumListAdapter,
                                    albumItem: AlbumItem2,
                                    menuItem: MenuItem): Boolean {
            val id = menuItem.itemId
            if (id == ViewIds.action_delete) {
                adapter.listener?.onAlbumDeleted(albumItem.album)
            } else if (id == ViewIds.action_share) {
                adapter.listener?.onAlbumShared(albumItem.album)
            } else if (id == ViewIds.action_rename) {
                adapter.listener?.onAlbumRenamed(albumItem.album)
            }
            // Ids other than delete, share and rename do nothing, but the click is still reported
            // as handled.
            return true
        }

        private fun showPopupMenu(
                holder: AlbumViewHolder,
                adapter: AlbumListAdapter,
                view: View
        ) {
            // A new popup is built on each click, anchored to the row's menu button, and captures
            // the album bound at that moment.
            holder.albumItem?.let { article ->
                val popup = ActionMenuPopup(holder.binding.root.context,
                        holder.binding.buttonMenu).apply {
                    inflateMenu(MenuIds.album_options)
                    setOnMenuItemClickListener { menuItem ->
                        holder.onMenuItemClick(adapter, article, menuItem)
                    }
                }
                popup.showAtLocation()
            }
        }

        fun bind(albumItem: AlbumItem2) {
            this.albumItem = albumItem
            binding.title.text = albumItem.album.getDisplayLabel(binding.root.context)
            binding.albumView.albumItem = albumItem
        }
    }

    class AlbumDiffCallback(private val oldList: List<AlbumItem2>,
                            private val newList: List<AlbumItem2>) : DiffUtil.Callback() {
        /**
         * Both sizes include the header slot, matching getItemCount.
         */
        override fun getOldListSize(): Int = 1 + oldList.size

        override fun getNewListSize(): Int = 1 + newList.size

        override fun areItemsTheSame(
                oldItemPosition: Int,
                newItemPosition: Int
        ): Boolean =
                if (oldItemPosition > 0 && newItemPosition > 0) {
                    // Two rows count as the same item when their album ids match, even if other
                    // fields differ.
                    oldList[oldItemPosition - 1].album.id == newList[newItemPosition - 1].album.id
                } else {
                    // Reached when either position is the header, so only 0 against 0 matches: the
                    // header never pairs with a row.
                    oldItemPosition == newItemPosition
                }

        override fun areContentsTheSame(
                oldItemPosition: Int,
                newItemPosition: Int
        ): Boolean =
                if (oldItemPosition > 0 && newItemPosition > 0) {
                    // Contents are compared by item equality, so an album with the same id but
                    // changed fields is rebound by the diff.
                    oldList[oldItemPosition - 1] == newList[newItemPosition - 1]
                } else {
                    oldItemPosition == newItemPosition
                }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Replaces any layout params the supplied view had, so the header spans the list width
            // at its own height.
            itemView.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
            )
        }
    }

    companion object {
        const val HEADER_VIEW_TYPE = 0
        const val ITEM_VIEW_TYPE = 1
    }
}
