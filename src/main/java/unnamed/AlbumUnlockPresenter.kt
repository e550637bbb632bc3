/*
 * Loads one album when a DialogController attaches and keeps it in currentAlbum, then checks or
 * sets its password through the lock manager. Until the load finishes, unlockWithPassword and
 * changePassword do nothing, and a failed load closes the view.
 */
package unnamed

/**
 * Presenter for [DialogController]
 */
class AlbumUnlockPresenter(
        private val albumId: String,
        private val mediaRepository: AlbumRepository4,
        private val albumPasswords: AlbumLockManager) : BasePresenter<DialogController>() {

    /**
     * Currently loaded [Album]
     */
    private var currentAlbum: Album2? = null

    /**
     * Attach view to this instance
     */
    override fun attachView(view: DialogController) {
        super.attachView(view)

        // The subscription is tracked in disposables, and an error closes the dialog rather than
        // leaving it open with no album.
        mediaRepository.getAlbum(albumId).subscribeSingleTrackedWithCallbacks(
                disposables,
                this::onAlbumLoaded,
                { view.close() }
        )
    }

    fun unlockWithPassword(password: String) {
        currentAlbum?.let { album ->
            if (albumPasswords.checkPassword(album, password))
                view?.onDismiss()
            else
                view?.onRetry()
        }
    }

    /**
     * The view closes only once the new password has been stored.
     */
    fun changePassword(password: String) {
        currentAlbum?.let { album ->
            albumPasswords.setPassword(album, password).subscribeCompletableTracked(
                    disposables,
                    onComplete = { closeView() }
            )
        }
    }

    private fun closeView() = view?.close()

    private fun onAlbumLoaded(album: Album2) {
        currentAlbum = album
    }
}
