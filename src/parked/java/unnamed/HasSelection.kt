/*
 * A selection holder that can also report its current, possibly null, selection state.
 */
package unnamed

interface HasSelection : SelectionHolder {
  fun getSelectionState(): SelectionState?
}
