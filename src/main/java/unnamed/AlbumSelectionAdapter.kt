package unnamed

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter whose items can be selected. The items are replaced whole (setItems) and diffed
 * with the subclass's areItemsTheSame/areContentsTheSame/getChangePayload; every item carries its
 * selection look (resolveTheme), and a change of selection reaches the holders as a
 * SelectionChangePayload. The listener hears the selection mode and the selected items.
 */
abstract class AlbumSelectionAdapter<T : SelectableItem<T>, VH : RecyclerView.ViewHolder>(
    private val selectionListener: SelectionCallbacks<T>?,
    private val isSingleSelection: Boolean,
    private val isSelectionMandatory: Boolean = false,
    private val startSelectionOnLongClick: Boolean = true,
    protected val showSelectionIcon: Boolean = false,
    startInSelectionMode: Boolean = false
) : RecyclerView.Adapter<VH>() {

    private var items: List<T> = emptyList()
    private var selectionMode = startInSelectionMode
    private val selectedIds = linkedSetOf<String>()

    abstract fun areItemsTheSame(oldItem: T, newItem: T): Boolean

    abstract fun areContentsTheSame(oldItem: T, newItem: T): Boolean

    open fun getChangePayload(oldItem: T, newItem: T): Any? = null

    /** Whether the item may be selected at all. */
    open fun isSelectable(item: T): Boolean = true

    override fun getItemCount(): Int = items.size

    fun getItems(): List<T> = items

    fun items(): List<T> = items

    /** Replaces the items; the selection keeps the items that are still there. */
    fun setItems(newItems: List<T>) {
        val old = items
        val kept = selectedIds.intersect(newItems.map { it.id }.toSet())
        items = newItems.map { themed(it) }
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = items.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) = areItemsTheSame(old[oldPosition], items[newPosition])
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = areContentsTheSame(old[oldPosition], items[newPosition])
            override fun getChangePayload(oldPosition: Int, newPosition: Int) = getChangePayload(old[oldPosition], items[newPosition])
        }).dispatchUpdatesTo(this)
        if (kept != selectedIds) setSelection(kept.isNotEmpty() || isSelectionMandatory || isSingleSelection && selectionMode, kept)
    }

    fun isInSelectionMode(): Boolean = selectionMode

    fun isSelectionMode(): Boolean = selectionMode

    fun isSelectionActive(): Boolean = selectionMode

    fun selectedItems(): List<T> = items.filter { it.id in selectedIds }

    fun isAllSelected(): Boolean = items.filter { isSelectable(it) }.all { it.id in selectedIds }

    fun enterSelectionMode() = setSelection(true, selectedIds.toSet())

    /** Leaves selection mode and drops the selection; a mandatory selection keeps the mode. */
    fun exitSelectionMode() = setSelection(isSelectionMandatory, emptySet())

    /** Drops the selection; it leaves selection mode too, unless a selection is mandatory or single (as on its last deselection). */
    fun clearSelection() = setSelection(selectionMode && (isSelectionMandatory || isSingleSelection), emptySet())

    fun selectItem(item: T) {
        if (!isSelectable(item)) return
        val ids = if (isSingleSelection) setOf(item.id) else selectedIds + item.id
        setSelection(true, ids)
    }

    fun deselectItem(item: T) {
        val ids = selectedIds - item.id
        // The last deselection ends selection mode, unless a selection is mandatory.
        setSelection(ids.isNotEmpty() || isSelectionMandatory || isSingleSelection && selectionMode, ids)
    }

    fun toggleAll() = setSelection(true, if (isAllSelected()) emptySet() else items.filter { isSelectable(it) }.map { it.id }.toSet())

    /** In selection mode a tap toggles the item and is consumed; otherwise it is left to the caller. */
    fun handleSelectionClick(item: T): Boolean {
        if (!selectionMode) return false
        if (item.id in selectedIds && !(isSingleSelection && isSelectionMandatory)) deselectItem(item) else selectItem(item)
        return true
    }

    /** A long press starts selection mode with the item selected, when that is allowed. */
    fun handleSelectionLongClick(item: T): Boolean {
        if (!startSelectionOnLongClick || selectionMode || !isSelectable(item)) return false
        selectItem(item)
        return true
    }

    private fun themed(item: T) = item.resolveTheme(selectionMode, item.id in selectedIds)

    private fun setSelection(mode: Boolean, ids: Set<String>) {
        val modeChanged = mode != selectionMode
        val before = selectedIds.toSet()
        selectionMode = mode
        selectedIds.clear()
        selectedIds.addAll(ids)
        items = items.mapIndexed { index, item ->
            val selected = item.id in selectedIds
            val selectionChanged = selected != item.id in before
            if (modeChanged || selectionChanged) {
                notifyItemChanged(index, SelectionChangePayload(mode, selected, modeChanged, selectionChanged))
                themed(item)
            } else item
        }
        if (modeChanged) selectionListener?.onSelectionModeChanged(mode)
        if (modeChanged || before != selectedIds) selectionListener?.onItemsSelected(selectedItems())
    }
}
