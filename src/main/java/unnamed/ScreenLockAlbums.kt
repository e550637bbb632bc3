/*
 * A singleton screen state that equals any ScreenLockAlbums instance and has a fixed hash.
 */
package unnamed

object ScreenLockAlbums : ScreenState() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ScreenLockAlbums
    }

    override fun hashCode(): Int = 1947268887

    override fun toString() = "PvScreenLockAlbums"
}
