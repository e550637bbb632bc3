package unnamed

data class PvAlbumIconItem(
    val icon: ContentCategory,
    override val id: String = icon.key,
    var isSelected: Boolean = false,
    var isInSelectionMode: Boolean = false
) : SelectableItem<PvAlbumIconItem> {
    override var setSelectionMode: Boolean
        get() = isSelected
        set(value) {
            isSelected = value
        }
    override var isSelectedItem: Boolean
        get() = isInSelectionMode
        set(value) {
            isInSelectionMode = value
        }

    /**
     * Returns a copy with both flags replaced and leaves this item unchanged.
     */
    override fun resolveTheme(isInSelectionMode: Boolean, isSelected: Boolean): PvAlbumIconItem {
        return copy(isInSelectionMode = isInSelectionMode, isSelected = isSelected)
    }
}
