/*
 * Callback for selection mode changes and for the current selected items.
 */
package unnamed

interface SelectionListener2<in T> {
    fun onSelectionModeChanged(isSelectionMode: Boolean)
    fun onItemsSelected(selectedItems: Collection<T>)
}
