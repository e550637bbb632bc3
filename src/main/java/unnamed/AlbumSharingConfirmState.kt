package unnamed

class AlbumSharingConfirmState(
    val album: Album2,
    val member: AlbumMember,
    val isUserKick: Boolean,
    val memberCount: Int = 0
) : ScreenState() {
    /**
     * All four fields take part, including memberCount, which defaults to 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlbumSharingConfirmState) return false

        if (album != other.album) return false
        if (member != other.member) return false
        if (isUserKick != other.isUserKick) return false
        if (memberCount != other.memberCount) return false

        return true
    }

    /**
     * Hashes the same four fields equals compares, so equal states get equal hashes.
     */
    override fun hashCode(): Int {
        var result = album.hashCode()
        result = 31 * result + member.hashCode()
        result = 31 * result + isUserKick.hashCode()
        result = 31 * result + memberCount
        return result
    }

    override fun toString(): String {
        // The printed name is PvScreenStopAlbumSharingConfirm, not this class name.
        return "PvScreenStopAlbumSharingConfirm(album=$album, member=$member, isUserKick=$isUserKick, memberCount=$memberCount)"
    }
}
