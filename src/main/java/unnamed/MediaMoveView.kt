/*
 * Callbacks a presenter uses to drive a screen that selects media, lists target albums, reports a
 * finished move, opens a share sheet or shows an error.
 */
package unnamed

interface MediaMoveView {

    fun showSelectionMode()

    fun hideSelectionMode()

    fun showMoveTargets(targetAlbums: List<Album>)

    fun showMovedMessage(moveCount: Int, albumName: String)

    fun showShareSheet(selectedMedia: Collection<DownloadTask>, sharedAlbums: List<SharedAlbum>,
                       safeSendAvailable: Boolean, isBasicUser: Boolean)

    fun showErrorDialog()
}
