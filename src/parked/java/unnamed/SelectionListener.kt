/*
 * Callback that receives the DeclarationScope of a selected item.
 */
package unnamed

interface SelectionListener {
  fun onItemSelected(scope: DeclarationScope)
}
