/*
 * Holds the number of active invites as an album-member entry.
 */
package unnamed

data class ActiveInviteCount(val activeInviteCount: Int) : AlbumMemberLike {
    override fun toString(): String = "PvActiveInviteCount(activeInviteCount=$activeInviteCount)"
}
