package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * The comments of a shared album's file (CommentsSheet2), one bubble each. A long press deletes
 * the user's own comment, or any comment in an album the user owns; others' comments are
 * reported.
 */
class CommentsAdapter(
    private val isAlbumOwned: Boolean,
    private val listener: ItemListener2
) : ListAdapter<BubbleItem, CommentsAdapter.Holder>(DIFF) {

    class Holder(val bubble: BubbleView) : RecyclerView.ViewHolder(bubble)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val bubble = BubbleView(parent.context)
        bubble.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(bubble)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.bubble.setItem(item)
        holder.bubble.longPressListener = { _, _ ->
            if (isAlbumOwned || item.isOutgoing) listener.onItemTapped(item) else listener.onItemOpened(item)
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<BubbleItem>() {
            override fun areItemsTheSame(oldItem: BubbleItem, newItem: BubbleItem) = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: BubbleItem, newItem: BubbleItem) = oldItem == newItem
        }
    }
}
