/*
 * Screen state for an album and an optional existing reusable invite. equals and hashCode compare
 * both values, so two instances with the same album and invite count as the same screen.
 */
package unnamed

class AlbumSharingCreateInvite(val albumId: String, val reusableInvite: AlbumInvite?) : ScreenState() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlbumSharingCreateInvite) return false

        if (albumId != other.albumId) return false
        if (reusableInvite != other.reusableInvite) return false

        return true
    }

    override fun hashCode(): Int {
        var result = albumId.hashCode()
        result = 31 * result + (reusableInvite?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PvScreenAlbumSharingCreateInvite(albumId=$albumId, reusableInvite=$reusableInvite)"
    }
}
