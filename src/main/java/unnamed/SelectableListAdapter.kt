/*
 * Adapter base that tracks selection through each item's switched flag plus a selection-mode flag.
 * selectItem, deselectItem, clearSelection and toggleAll change the flags and call
 * notifyItemChanged only for rows whose flag flipped. They then tell the optional listener about
 * mode changes and the current selected list. Selection mode starts on the first select or toggle.
 * It ends on clearSelection, or when a deselect leaves nothing selected.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView

abstract class SelectableListAdapter<T : Switchable, VH: RecyclerView.ViewHolder> (
  val selectionListener: SelectionListener2<T>?,
) : RecyclerView.Adapter<VH> () {
  private var selectionActive = false
  private val items = ArrayList<T>()

  fun isAllSelected(): Boolean {
    // True for an empty list, since all holds when there is nothing to check, so toggleAll then
    // takes the unselect branch.
    return items.all { it.isSwitched() }
  }

  fun clearSelection() {
    for ((i, item) in items.withIndex()) {
      // apply returns the Boolean read before setSwitched, so comparing it with the value read
      // after tells whether this row changed; for example, true before and false after notifies
      // row i.
      if (item.isSwitched().apply { item.setSwitched(false) } != item.isSwitched()) {
        notifyItemChanged(i)
      }
    }
    selectionActive = false
    selectionListener?.onSelectionModeChanged(selectionActive)
    selectionListener?.onItemsSelected(emptyList<T>())
  }

  fun getItems() = items

  fun getSelectedItems() = items.filter { it.isSwitched() }

  fun isSelectionActive() = selectionActive

  fun selectItem(item: T): Boolean {
    var isAdded = false
    for ((i, it) in items.withIndex()) {
      // Matches by equals, so every equal entry is switched, and the method returns true if at
      // least one was found.
      if (it == item) {
        isAdded = true
        if (it.isSwitched().apply { it.setSwitched(true) } != it.isSwitched()) {
          notifyItemChanged(i)
        }
      }
    }
    if (!selectionActive) {
      selectionActive = true
      selectionListener?.onSelectionModeChanged(selectionActive)
    }
    selectionListener?.onItemsSelected(items.filter { it.isSwitched() })

    return isAdded
  }

  fun deselectItem(item: T) {
    for ((i, it) in items.withIndex()) {
      if (it == item) {
        if (it.isSwitched().apply { it.setSwitched(false) } != it.isSwitched()) {
          notifyItemChanged(i)
        }
      }
    }
    if (getSelectedItems().isEmpty()) {
      selectionActive = false
      selectionListener?.onSelectionModeChanged(selectionActive)
      selectionListener?.onItemsSelected(emptyList<T>())
    } else {
      selectionListener?.onItemsSelected(items.filter { it.isSwitched() })
    }

  }

  fun toggleAll() {
    val selectAll = !isAllSelected()
    if (selectAll) {
      // Select all
      for ((i, item) in items.withIndex()) {
        if (!item.isSwitched()) {
          item.setSwitched(true)
          notifyItemChanged(i)
        }
      }
    } else {
      // Unselect all
      for ((i, item) in items.withIndex()) {
        if (item.isSwitched().apply { if (item.isSwitched()) item.setSwitched(false) } != item.isSwitched()) {
          notifyItemChanged(i)
        }
      }
    }
    if (!selectionActive) {
      selectionActive = true
      selectionListener?.onSelectionModeChanged(selectionActive)
    }
    selectionListener?.onItemsSelected(items.filter { it.isSwitched() })
  }

}
