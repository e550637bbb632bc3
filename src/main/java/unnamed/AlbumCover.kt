package unnamed

import androidx.core.util.ObjectsCompat
import com.galtetor.core.rewrite.media.model.MediaFile

/**
 * Screen state holding one album; equal albums give equal states.
 */
data class PvScreenAlbumCover(val album: Album2) : ScreenState()

class AlbumCover(
    val type: ImageDisplayMode,
    val id: String?,
    val mediaFile: MediaFile? = null
) {

    /**
     * Only these mediaFile fields are compared, so covers whose files differ elsewhere are equal;
     * two null mediaFiles also match. hashCode must use the same fields.
     */
    override fun equals(other: Any?) = other is AlbumCover &&
            type == other.type &&
            id == other.id &&
            mediaFile?.id == other.mediaFile?.id &&
            mediaFile?.albumId == other.mediaFile?.albumId &&
            mediaFile?.originalOrientation == other.mediaFile?.originalOrientation &&
            mediaFile?.rotation == other.mediaFile?.rotation &&
            mediaFile?.isInTrash == other.mediaFile?.isInTrash

    override fun hashCode() = ObjectsCompat.hash(
        type, id,
        mediaFile?.id,
        mediaFile?.albumId,
        mediaFile?.originalOrientation,
        mediaFile?.rotation,
        mediaFile?.isInTrash
    )

    override fun toString() = "AlbumCover(type=$type, id=$id, mediaFile=$mediaFile)"

    /** The accessor forms the rewrite album cover screen reads. */
    fun type(): ImageDisplayMode = type

    fun coverId(): String? = id

    /** What the cover was set from: a file or icon id; none means the album's latest file. */
    fun source(): String? = id
}

/** The rewrite album cover screen names an album's cover CoverChange. */
typealias CoverChange = AlbumCover
