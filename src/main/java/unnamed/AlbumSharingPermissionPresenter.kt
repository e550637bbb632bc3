/*
 * Drives a screen that asks for notification permission for one album. On attach, the view is
 * closed at once if POST_NOTIFICATIONS is already granted. The request path clears the album's
 * flags in sharingRepository, then shows the prompt or opens settings.
 */
package unnamed

import io.reactivex.Completable

class AlbumSharingPermissionPresenter(
  private val albumId: String,
  private val permissions: PermissionManager,
  private val sharingRepository: SharingRepository) :
    BasePresenter<ClosableResource2>() {
  override fun attachView(view: ClosableResource2) {
    super.attachView(view)

    if (isTiramisu() && permissions.checkPermissionStatus("android.permission.POST_NOTIFICATIONS") == PermissionResult.GRANTED) {
      view.close()
    }
  }

  fun requestNotificationPermission() {
    Completable.fromAction {
      shareAlbumAction(this)
    }.subscribeCompletableOnMain()

    if (isTiramisu()) {
      when (permissions.checkPermissionStatus("android.permission.POST_NOTIFICATIONS")) {
        // Only a DENIED result shows the system prompt; every other status opens the notification
        // settings screen instead.
        PermissionResult.DENIED -> permissions.requestPermission("android.permission.POST_NOTIFICATIONS")
        else -> permissions.openNotificationSettings()
      }
    } else {
      permissions.openNotificationSettings()
    }
  }

  fun unshareAlbumAsync() {
    Completable.fromAction {
      unshareAlbumAction(this)
    }.subscribeCompletableOnMain()
  }

  private companion object {
    private fun shareAlbumAction(presenter: AlbumSharingPermissionPresenter) {
      presenter.sharingRepository.removeFlag(
          SkipNotificationPermissionFlag,
          presenter.albumId
      )
      presenter.sharingRepository.removeFlag(
          AlbumRequestNotificationPermission,
          presenter.albumId
      )
    }

    private fun unshareAlbumAction(presenter: AlbumSharingPermissionPresenter) {
      // Re-adds only the skip flag that shareAlbumAction removes;
      // AlbumRequestNotificationPermission stays cleared.
      presenter.sharingRepository.addFlag(
          SkipNotificationPermissionFlag,
          presenter.albumId
      )
    }
  }
}
