/*
 * Screen state that carries a file id, an album id and an album ownership flag.
 */
package unnamed

data class ScreenComments(val fileId: String, val albumId: String, val isAlbumOwned: Boolean) : ScreenState() {
    override fun toString(): String {
        return "PvScreenComments(fileId=$fileId, albumId=$albumId, isAlbumOwned=$isAlbumOwned)"
    }
}
