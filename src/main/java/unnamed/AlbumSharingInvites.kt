/*
 * View model keyed by an album id; two instances are equal, and hash alike, exactly when their
 * album ids match.
 */
package unnamed

class AlbumSharingInvites(val albumId: String) : BaseViewModel() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlbumSharingInvites) return false

        if (albumId != other.albumId) return false

        return true
    }

    override fun hashCode() = albumId.hashCode()

    override fun toString() = "PvScreenAlbumSharingInvites(albumId=$albumId)"
}
