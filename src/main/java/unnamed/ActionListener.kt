/*
 * Callbacks for a removed item, given by its id, and for cancel.
 */
package unnamed

interface ActionListener {
  fun onItemRemoved(id: String)
  fun onCancel()
}
