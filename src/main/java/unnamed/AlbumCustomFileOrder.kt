/*
 * Screen state that carries one album; equality and hashing depend only on that album, so states
 * for equal albums compare equal.
 */
package unnamed

class AlbumCustomFileOrder(val album: Album2) : ScreenState() {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AlbumCustomFileOrder) {
            return false
        }
        if (album != other.album) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return album.hashCode()
    }

    override fun toString(): String {
        return "PvScreenAlbumCustomFileOrder(album=$album)"
    }
}
