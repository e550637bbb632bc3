/*
 * Callback contract for reporting selected items and for entering or leaving selection mode.
 */
package unnamed

interface SelectionCallbacks<T> {
    fun onItemsSelected(selectedItems: List<T>)
    fun onSelectionModeChanged(isInSelectionMode: Boolean)
}
