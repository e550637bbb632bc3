/*
 * Screen state whose album filter and decoy mode accessors always throw.
 */
package unnamed

class MediaViewerSettings : ScreenState() {
    fun albumFilter(): AlbumFilter = throw NullPointerException()
    fun decoyMode(): DecoyMode = throw NullPointerException()
}
