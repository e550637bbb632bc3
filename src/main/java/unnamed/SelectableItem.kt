/*
 * An item with an id and selection flags that resolves a theme of type T from them.
 */
package unnamed

interface SelectableItem<T> {
  val id: String
  var isSelected: Boolean
  var isInSelectionMode: Boolean
  fun resolveTheme(isInSelectionMode: Boolean, isSelected: Boolean): T
}
