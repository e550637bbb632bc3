/*
 * Callback that receives the new selection count; what the Boolean result means is left to
 * implementers.
 */
package unnamed

interface SelectionListener3 {
    fun onSelectionChanged(newSelectionCount: Int): Boolean
}
