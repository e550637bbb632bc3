package unnamed

interface SelectableItem<T> {
  fun isSelectable(): Boolean
  fun isSelectedItem(): Boolean
  /**
   * Returns the look for the given mode and selected state.
   */
  fun resolveTheme(isInSelectionMode: Boolean, isSelected: Boolean): T
  fun setSelected(isSelected: Boolean)
  fun setSelectionMode(selectionMode: Boolean)
  fun getId(): String
}
