/*
 * Pairs an album with a change type and compares by value, so two events are equal when both
 * fields are equal.
 */
package unnamed

class AlbumEvent2(
    val album: Album2,
    val eventType: ChangeType2
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if(other !is AlbumEvent2) {
            return false
        }

        if (album != other.album) {
            return false
        }

        if (eventType != other.eventType) {
            return false
        }

        return true
    }

    /**
     * Uses the same two fields as equals, combined with multiplier 31, so equal events always hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = album.hashCode()
        result = 31 * result + eventType.hashCode()
        return result
    }

    override fun toString(): String {
        return "AlbumEvent(album=${album}, eventType=${eventType})"
    }
}
