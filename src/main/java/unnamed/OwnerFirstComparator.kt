/*
 * Orders album members with the current user first, then the album owner, then everyone else by
 * join time, with ties broken by name.
 */
package unnamed

class OwnerFirstComparator(
    private val currentUserOwnerId: String,
    private val albumOwnerId: String,
) : Comparator<AlbumMember> {

    override fun compare(member1: AlbumMember, member2: AlbumMember): Int {
        val firstIsCurrentUser = member1.ownerId == currentUserOwnerId
        val secondIsCurrentUser = member2.ownerId == currentUserOwnerId
        val firstIsAlbumOwner = member1.ownerId == albumOwnerId
        val secondIsAlbumOwner = member2.ownerId == albumOwnerId

        return when {
            // Both sides matching means equal owner ids, which count as a tie; the current-user
            // checks come first, so a current user who also owns the album sorts as the current
            // user.
            firstIsCurrentUser && secondIsCurrentUser -> 0

            firstIsCurrentUser -> -1

            secondIsCurrentUser -> 1

            firstIsAlbumOwner && secondIsAlbumOwner -> 0

            firstIsAlbumOwner -> -1

            secondIsAlbumOwner -> 1

            else -> {
                // Only reached when neither member is the current user or the album owner.
                val joinComparison = member1.joinedAt.compareTo(member2.joinedAt)
                if (joinComparison == 0) {
                    member1.name.compareTo(member2.name)
                } else {
                    joinComparison
                }
            }
        }
    }
}
