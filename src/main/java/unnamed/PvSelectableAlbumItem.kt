/*
 * Album item carrying selection flags, where resolveTheme returns a copy with new flags instead of
 * changing this one.
 */
package unnamed

internal data class PvSelectableAlbumItem(
    val albumItem: AlbumItem2,
    override val id: String,
    override var isSelected: Boolean,
    override var isInSelectionMode: Boolean
) : SelectableItem<PvSelectableAlbumItem> {
    override fun resolveTheme(isInSelectionMode: Boolean, isSelected: Boolean): PvSelectableAlbumItem {
        // Only the two flags change, and albumItem and id are kept.
        return copy(isInSelectionMode = isInSelectionMode, isSelected = isSelected)
    }
}
