/*
 * Loads one album when a view attaches and closes the view if that fails. A typed password is
 * checked against the loaded album: a match calls leaveAlbum and then closes the view, while a
 * mismatch calls release on the view.
 */
package unnamed

class AlbumPasswordPresenter(
    private val albumId: String,
    private val mediaRepository: AlbumRepository4,
    private val albumPasswords: AlbumLockManager
) : BasePresenter2<ManagedResource>() {
    private var album: Album2? = null

    override fun attachView(view: ManagedResource) {
        super.attachView(view)
        mediaRepository.getAlbum(albumId).subscribeSingleTrackedWithCallbacks(disposables, {
            album = it
        }, {
            view.close()
        })
    }

    fun unlock(password: String) {
        // Does nothing until the album has loaded, so calls made before the request succeeds are
        // ignored.
        album?.also {
            if (albumPasswords.checkPassword(it, password)) {
                mediaRepository.leaveAlbum(albumId)
                    .subscribeTracked(disposables) {
                        view?.close()
                    }
                return
            }
            view?.release()
        }
    }
}
