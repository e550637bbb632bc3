/*
 * Wraps a media file with album membership, comment and video-editing flags as a selectable
 * gallery entry, and changes its selection state only by producing copies through resolveTheme.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

data class MediaGalleryItem(
    val mediaFile: MediaFile,
    val albumMember: AlbumMember? = null,
    val isVideoEditingEnabled: Boolean = true,
    val hasNewComments: Boolean = false,
    val hasComments: Boolean = false,
    val mainId: String = mediaFile.id,
    override var isSelected: Boolean = false,
    override var isInSelectionMode: Boolean = false
) : SelectableItem<MediaGalleryItem> {
    override val id: String
        get() = mainId

    /**
     * Returns a new copy with both selection flags replaced and leaves this instance unchanged.
     */
    override fun resolveTheme(isInSelectionMode: Boolean, isSelected: Boolean): MediaGalleryItem {
        return copy(isSelected = isSelected, isInSelectionMode = isInSelectionMode)
    }

    override fun toString(): String {
        // Prints mainId under the key id.
        return "PvGalleryItem(mediaFile=$mediaFile, albumMember=$albumMember, " +
                "isVideoEditingEnabled=$isVideoEditingEnabled, hasNewComments=$hasNewComments, " +
                "hasComments=$hasComments, id=$mainId, isSelected=$isSelected, " +
                "isInSelectionMode=$isInSelectionMode)"
    }
}
