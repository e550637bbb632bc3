package unnamed

/** A row of the album members list: a member, or the count of open invites. */
interface AlbumMemberLike
