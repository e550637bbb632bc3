/*
 * Asks the repository to create a named album and handles its single result: success sends an
 * analytics event and closes the view, and failure either releases the view or logs the error. The
 * subscription is added to disposables.
 */
package unnamed

import com.galtetor.core.rewrite.media.AlbumAlreadyExistsException

class CreateAlbumPresenter(
  private val albumId: String,
  private val albumIsShared: Boolean?,
  private val mediaRepository: AlbumRepository4,
  private val analytics: AnalyticsDispatcher
) : BasePresenter2<Releasable4>() {
  fun createAlbum(albumName: String) {
    mediaRepository.createNamedAlbum(albumId, albumName).subscribeSingleTrackedWithCallbacks(disposables, onSuccess = { onAlbumCreated(it) }, onError = {
      onCreateError(
          it)
    })
  }

  private fun onAlbumCreated(it: Album2) {
    // The shared flag is nullable, so the event map can carry a null value.
    analytics.dispatchEvent(AnalyticsEvents.albumRename, mapOf(
        "album id" to albumId,
        "is shared" to albumIsShared
    ))
    view?.close()
  }

  private fun onCreateError(error: Throwable) {
    // Only a duplicate-album error releases the view; any other error is logged and the view is
    // left open.
    when (error) {
      is AlbumAlreadyExistsException -> view?.release()
      else -> Logger2.ErrorLogger.e(error)
    }
  }
}
