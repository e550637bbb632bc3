/*
 * Screen state asking to unlock one album. Equality and hash depend only on the album, so states
 * for equal albums compare equal.
 */
package unnamed

class PvScreenUnlockAlbum(val album: Album2) : ScreenState() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PvScreenUnlockAlbum) return false

        if (album != other.album) return false

        return true
    }

    override fun hashCode(): Int {
        return album.hashCode()
    }

    override fun toString(): String {
        return "PvScreenUnlockAlbum(album=$album)"
    }
}
