/*
 * Wraps an import item as a selectable gallery entry whose id defaults to its uri; resolveTheme
 * returns a copy with new selection flags.
 */
package unnamed

data class PvGalleryImportItem(
        val importItem: ImportItem,
        override val id: String = importItem.uri,
        override var isSelected: Boolean = false,
        override var isInSelectionMode: Boolean = false
) : SelectableItem<PvGalleryImportItem> {

    override fun resolveTheme(isInSelectionMode: Boolean, isSelected: Boolean): PvGalleryImportItem =
            copy(isSelected = isSelected, isInSelectionMode = isInSelectionMode)
}
