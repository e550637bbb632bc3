/*
 * Compares two lists of lock style items for DiffUtil so a LockStyleAdapter receives granular
 * change events. Two empty items always count as the same item. Selectable items match by lock
 * style id, and their contents match only when the style, its customId and the selection flag are
 * all equal. When only the selection flag differs, getChangePayload hands the new selection state
 * to the adapter as a payload.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

class ItemDiffCallback(val oldList: List<LockStyleItem>, val newList: List<LockStyleItem>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        return when {
            // An EmptyItem paired with a SelectableLockStyleItem, in either order, never counts as
            // the same item, so DiffUtil records a removal plus an insertion.
            oldItem is LockStyleItem.EmptyItem && newItem is LockStyleItem.EmptyItem -> {
                true
            }
            oldItem is LockStyleItem.SelectableLockStyleItem && newItem is LockStyleItem.SelectableLockStyleItem -> {
                (oldItem.lockStyle.id == newItem.lockStyle.id)
            }

            else -> false
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        return when {
            oldItem is LockStyleItem.EmptyItem && newItem is LockStyleItem.EmptyItem -> {
                true
            }
            oldItem is LockStyleItem.SelectableLockStyleItem && newItem is LockStyleItem.SelectableLockStyleItem -> {
                // All three conditions must hold. For example, the same style with isSelected
                // going from false to true fails here, and DiffUtil then asks getChangePayload.
                oldItem.lockStyle == newItem.lockStyle && oldItem.lockStyle.customId == newItem.lockStyle.customId && oldItem.isSelected == newItem.isSelected
            }
            else ->false
        }
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        return when {
            oldItem is LockStyleItem.SelectableLockStyleItem && newItem is LockStyleItem.SelectableLockStyleItem -> {

                // A payload is produced only for a pure selection change. Any other content
                // difference returns null, and the adapter then does a full bind of the row.
                if (oldItem.lockStyle == newItem.lockStyle && oldItem.lockStyle.customId == newItem.lockStyle.customId && oldItem.isSelected !=  newItem.isSelected) {
                    LockStyleAdapter.PvLockStyleSelectionChangedPayload(newItem.isSelected)
                } else {
                    null
                }
            }
            else -> null
        }
    }

    companion object {
        fun calculateAndDispatch(oldList: List<LockStyleItem>, newList: List<LockStyleItem>, dispatchToAdapter: LockStyleAdapter) {
            val callback = ItemDiffCallback(oldList, newList)
            // Passing false turns off move detection, so reordered items are dispatched as
            // removals and insertions rather than moves.
            DiffUtil.calculateDiff(callback, false).dispatchUpdatesTo(dispatchToAdapter)
        }
    }
}
