package unnamed

import com.galtetor.core.rewrite.media.AlbumAlreadyExistsException

/**
 * Creates a named album in the given vault. The view closes once the album exists; a name another
 * album of the vault already has releases the view (it shows the name error and stays open).
 */
class AddAlbumPresenter(
    private val vaultType: DecoyMode,
    private val mediaRepository: AlbumRepository4
) : BasePresenter2<Releasable4>() {

    fun createAlbum(albumName: String) {
        mediaRepository.createAlbum(albumName.trim(), vaultType).subscribeSingleTrackedWithCallbacks(
            disposables,
            onSuccess = { view?.close() },
            onError = { onCreateError(it) }
        )
    }

    /** Any error but a duplicate name is only logged and leaves the dialog open. */
    private fun onCreateError(error: Throwable) {
        when (error) {
            is AlbumAlreadyExistsException -> view?.release()
            else -> Logger2.ErrorLogger.e(error)
        }
    }
}
