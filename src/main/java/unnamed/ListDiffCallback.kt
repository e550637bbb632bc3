/*
 * DiffUtil callback over two member lists; dispatchDiff computes the diff synchronously and
 * applies the resulting updates to the invite adapter.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

class ListDiffCallback(val oldItems: List<AlbumMemberLike>, val newItems: List<AlbumMemberLike>) : DiffUtil.Callback() {
    companion object {
        fun dispatchDiff(
            oldList: List<AlbumMemberLike>,
            newList: List<AlbumMemberLike>,
            dispatchToAdapter: InviteMembersAdapter
        ) {
            val diffUtil = DiffUtil.calculateDiff(ListDiffCallback(oldList, newList))
            diffUtil.dispatchUpdatesTo(dispatchToAdapter)
        }
    }

    override fun getOldListSize(): Int {
        return oldItems.size
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    /**
     * Items match only when fully equal, so an edited member shows as a removal plus an insertion,
     * and areContentsTheSame is only reached for equal pairs.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == newItems[newItemPosition]
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == newItems[newItemPosition]
    }
}
