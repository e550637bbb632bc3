/*
 * Shows bookmark items in a RecyclerView through ListAdapter, which diffs each submitted list with
 * BookmarkDiffCallback. Each holder fills in the title, URL and favicon and passes user actions to
 * the shared ItemActionListener: a row tap calls onItemShared, and the overflow popup offers open
 * and delete. Favicon requests are cleared when a holder is recycled or bound without a favicon,
 * so a reused row cannot show an earlier item's icon.
 */
package unnamed

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class BookmarkListAdapter(private val bookmarkListener: ItemActionListener) :
    ListAdapter<BrowserBookmarkItem, BookmarkListAdapter.BookmarkViewHolder>(BookmarkDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookmarkViewHolder {
        val binding = ItemBookmarkBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BookmarkViewHolder(binding, bookmarkListener)
    }

    override fun onBindViewHolder(holder: BookmarkViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onViewRecycled(holder: BookmarkViewHolder) {
        super.onViewRecycled(holder)
        holder.unbind()
    }

    class BookmarkDiffCallback : DiffUtil.ItemCallback<BrowserBookmarkItem>() {
        override fun areItemsTheSame(oldItem: BrowserBookmarkItem, newItem: BrowserBookmarkItem): Boolean {
            // Identity is the bookmark id alone, so a renamed bookmark keeps its row and is only
            // rebound, not removed and reinserted.
            return oldItem.bookmark.id == newItem.bookmark.id
        }

        override fun areContentsTheSame(oldItem: BrowserBookmarkItem, newItem: BrowserBookmarkItem): Boolean {
            // Any difference that BrowserBookmarkItem's equals detects makes that row rebind.
            return oldItem == newItem
        }
    }

    class BookmarkViewHolder(
        private val viewBinding: ItemBookmarkBinding,
        private val bookmarkListener: ItemActionListener
    ) : RecyclerView.ViewHolder(viewBinding.root) {

        fun bind(item: BrowserBookmarkItem) {
            // A blank custom name falls back to the page title, then to the URL.
            val title = item.bookmark.customName?.trim()?.takeIf { it.isNotEmpty() }
                ?: item.bookmark.title.takeIf { it.isNotEmpty() }
                ?: item.bookmark.url
            // Only the custom name is trimmed: a name of "  Docs " shows as "Docs", a null or
            // all-space name with an empty title shows the URL, and a title made only of spaces is
            // kept as it is.
            viewBinding.title.text = title
            viewBinding.url.text = item.bookmark.url
            if (item.faviconFile != null) {
                ImageLoader.with(viewBinding.icon)
                    .load(item.faviconFile)
                    .placeholder(DrawableIds.bookmark_placeholder)
                    .error(DrawableIds.bookmark_placeholder)
                    .into(viewBinding.icon)
            } else {
                // Cancels any load still pending from an earlier item before the placeholder is
                // set, so that load cannot finish later and overwrite it.
                ImageLoader.with(viewBinding.icon).clear(viewBinding.icon)
                viewBinding.icon.setImageResource(DrawableIds.bookmark_placeholder)
            }

            // The listeners are replaced on every bind so they capture the current item and not
            // the one this holder showed before.
            viewBinding.root.setOnClickListener { view ->
                handleItemClick(this, item, view)
            }
            viewBinding.menuButton.setOnClickListener { view ->
                showPopupMenu(this, item, view)
            }
        }

        fun unbind() {
            ImageLoader.with(viewBinding.icon).clear(viewBinding.icon)
        }

        companion object {
            private fun handleItemClick(holder: BookmarkViewHolder, item: BrowserBookmarkItem, view: View) {
                holder.bookmarkListener.onItemShared(item)
            }


            private fun showPopupMenu(holder: BookmarkViewHolder, item: BrowserBookmarkItem, view: View) {
                ActionMenuPopup(view.context, view).apply {
                    inflateMenu(MenuIds.bookmark_item)
                    setOnMenuItemClickListener { menuItem ->
                        onMenuItemClick(holder, item, menuItem)
                    }
                    showAtLocation()
                }
            }

            private fun onMenuItemClick(holder: BookmarkViewHolder, item: BrowserBookmarkItem, menuItem: MenuItem): Boolean {
                // Returns true only for open and delete, marking them as handled; any other id
                // returns false, so the click counts as unhandled.
                return when (menuItem.itemId) {
                    ViewIds.open -> {
                        holder.bookmarkListener.onItemOpened(item)
                        true
                    }

                    ViewIds.delete -> {
                        holder.bookmarkListener.onItemRemoved(item)
                        true
                    }

                    else -> false

                }
            }
        }
    }
}
