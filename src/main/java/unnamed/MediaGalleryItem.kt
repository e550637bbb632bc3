package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

data class MediaGalleryItem(
    val mediaFile: MediaFile,
    val albumMember: AlbumMember? = null,
    val isVideoEditingEnabled: Boolean = true,
    val hasNewComments: Boolean = false,
    val hasComments: Boolean = false,
    val mainId: String = mediaFile.id,
    private var isSelected: Boolean = false,
    private var isInSelectionMode: Boolean = false
) : SelectableItem<MediaGalleryItem> {
    override fun getId(): String {
        return mainId
    }

    override fun isSelectedItem(): Boolean {
        return isInSelectionMode
    }

    override fun setSelectionMode(isSelected: Boolean) {
        this.isSelected = isSelected
    }

    override fun isSelectable(): Boolean {
        return isSelected
    }

    override fun setSelected(isInSelectionMode: Boolean) {
        this.isInSelectionMode = isInSelectionMode
    }

    /**
     * Returns a new item and leaves this one unchanged.
     */
    override fun resolveTheme(isInSelectionMode: Boolean, isSelected: Boolean): MediaGalleryItem {
        return copy(isSelected = isSelected, isInSelectionMode = isInSelectionMode)
    }

    override fun toString(): String {
        return "PvGalleryItem(mediaFile=$mediaFile, albumMember=$albumMember, " +
                "isVideoEditingEnabled=$isVideoEditingEnabled, hasNewComments=$hasNewComments, " +
                "hasComments=$hasComments, id=$mainId, isSelected=$isSelected, " +
                "isInSelectionMode=$isInSelectionMode)"
    }
}
