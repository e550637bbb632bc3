/*
 * Callbacks fired when a Tab gains or loses selection.
 */
package unnamed

interface TabSelectionListener {
    fun onTabSelected(tab: Tab)
    fun onTabUnselected(tab: Tab)
}
