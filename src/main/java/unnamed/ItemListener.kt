/*
 * Callback pair notified when a layout item is added or removed.
 */
package unnamed

interface ItemListener {
    fun onItemAdded(item: LayoutItem)
    fun onItemRemoved(item: LayoutItem)
}
