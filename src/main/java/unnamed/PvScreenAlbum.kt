/*
 * Screen state carrying an album and its locked, shared and viewer-only flags.
 */
package unnamed

data class PvScreenAlbum(
        val album: Album2,
        val isAlbumLocked: Boolean,
        val isAlbumShared: Boolean,
        val isMediaViewerOnly: Boolean = false
) : ScreenState()
