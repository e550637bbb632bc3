/*
 * Selectable item wrapping a content category icon and keyed by the category's key. Theming
 * returns a copy that carries the new selection flags.
 */
package unnamed

data class PvAlbumIconItem(
    val icon: ContentCategory,
    override val id: String = icon.key,
    override var isSelected: Boolean = false,
    override var isInSelectionMode: Boolean = false
) : SelectableItem<PvAlbumIconItem> {

    override fun resolveTheme(isInSelectionMode: Boolean, isSelected: Boolean): PvAlbumIconItem {
        return copy(isInSelectionMode = isInSelectionMode, isSelected = isSelected)
    }
}
