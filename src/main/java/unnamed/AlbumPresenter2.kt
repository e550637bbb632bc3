/*
 * Loads one album when a view attaches and, on request, leaves that album and then closes the
 * view. Both subscriptions go into the presenter's disposables, and the loaded album is kept in
 * the album field.
 */
package unnamed

class AlbumPresenter2(private val albumId: String, private val mediaRepository: AlbumRepository4) : BasePresenter2<ClosableScreen>() {
    private var album: Album2? = null

    override fun attachView(view: ClosableScreen) {
        super.attachView(view)
        RxUtils2.subscribeSingleTracked(mediaRepository.getAlbum(albumId), disposables) { onAlbumLoaded(this, it) }
    }

    companion object {
        private fun onAlbumLoaded(presenter: AlbumPresenter2, album: Album2) {
            presenter.album = album
        }

        private fun closeView(presenter: AlbumPresenter2) {
            presenter.view?.close()
        }
    }

    /**
     * The album is left through leaveAlbum, and the view closes only after that Completable
     * completes.
     */
    fun deleteAlbumAndClose() {
        RxUtils2.subscribeCompletableTracked(mediaRepository.leaveAlbum(albumId), disposables) { closeView(this) }
    }
}
