package unnamed

import androidx.recyclerview.widget.DiffUtil

class AlbumDiffCallback(
    private val oldList: List<AlbumItem2>,
    private val newList: List<AlbumItem2>
): DiffUtil.Callback() {

    companion object {
        fun dispatchDiff(oldList: List<AlbumItem2>, newList: List<AlbumItem2>, dispatchToAdapter: AlbumAdapter){
            // Passing detectMoves = true reports reordered albums as moves instead of removal plus
            // insertion, at extra computation cost.
            DiffUtil.calculateDiff(AlbumDiffCallback(oldList, newList), true).dispatchUpdatesTo(dispatchToAdapter)
        }
    }

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    /**
     * Identity is the album id alone, so a rename counts as a content change of the same item.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldList[oldItemPosition].album.id == newList[newItemPosition].album.id

    /**
     * Called by the DiffUtil to check whether two items have the same contents.
     *
     * @param oldItemPosition The position of the item in the old list.
     * @param newItemPosition The position of the item in the new list.
     * @return True if the contents of the items are the same or false if they are different
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Only these five fields count, so changes to any other album field trigger no rebind.
        // The shared flag is compared too.
        return (oldList[oldItemPosition].album.name == newList[newItemPosition].album.name)
                && (oldList[oldItemPosition].album.cover == newList[newItemPosition].album.cover)
                && (oldList[oldItemPosition].isSelected == newList[newItemPosition].isSelected)
                && (oldList[oldItemPosition].blurred == newList[newItemPosition].blurred)
                && (oldList[oldItemPosition].isShared == newList[newItemPosition].isShared)
    }

}
