/*
 * Callback contract for tap and open events on a BubbleItem.
 */
package unnamed

interface ItemListener2 {
    fun onItemTapped(item: BubbleItem)
    fun onItemOpened(item: BubbleItem)
}
