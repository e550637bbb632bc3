package unnamed

/**
 * The display contract for moving media; each method only updates what the screen shows.
 */
interface MediaMoveView {

    fun showLoading()

    fun dismiss()

    fun showTargetAlbums(targetAlbums: List<Album>)

    fun showMovedToAlbum(moveCount: Int, albumName: String)

    fun showSharingOptions(selectedMedia: Collection<DownloadTask>, sharedAlbums: List<SharedAlbum>,
                           safeSendAvailable: Boolean, isBasicUser: Boolean)

    fun showEmptyState()
}
