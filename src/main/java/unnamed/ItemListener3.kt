/*
 * Callback for share and remove actions on a PvBrowserHistoryItem.
 */
package unnamed

interface ItemListener3 {
    fun onItemShared(item: PvBrowserHistoryItem)
    fun onItemRemoved(item: PvBrowserHistoryItem)
}
