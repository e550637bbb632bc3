/*
 * Immutable record of one album membership: who owns it, when it joined, and its sharing and
 * migration flags.
 */
package unnamed

data class AlbumMember(
    val id: String,
    val ownerId: String,
    val trackingId: String,
    val name: String,
    val joinedAt: Long,
    val albumOwnerId: String,
    val isShared: Boolean,
    val albumId: String,
    val isLegacyMigrated: Boolean
) : AlbumMemberLike
