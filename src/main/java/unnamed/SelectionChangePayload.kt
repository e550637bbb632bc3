/*
 * Describes an item's selection state and mode, plus flags telling whether the mode or the
 * selection changed.
 */
package unnamed

data class SelectionChangePayload(
    val isInSelectionMode: Boolean,
    val isSelected: Boolean,
    val selectionModeChanged: Boolean,
    val selectionChanged: Boolean,
) {
    override fun toString(): String =
        "PvSelectionChangePayload(isInSelectionMode=$isInSelectionMode, isSelected=$isSelected, " +
            "selectionModeChanged=$selectionModeChanged, selectionChanged=$selectionChanged)"
}
