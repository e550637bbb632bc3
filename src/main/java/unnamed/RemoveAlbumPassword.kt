/*
 * View model for removing an album's password; equality and hashing follow the album alone.
 */
package unnamed

class RemoveAlbumPassword(val album: Album2) : BaseViewModel() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RemoveAlbumPassword) return false

        if (album != other.album) return false

        return true
    }

    override fun hashCode() = album.hashCode()

    override fun toString() = "PvScreenRemoveAlbumPassword(album=$album)"
}
