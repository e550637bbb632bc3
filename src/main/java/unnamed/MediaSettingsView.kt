/*
 * Declares what a media settings screen shows for its presenter: loading, empty, retry, error and
 * success states, albums, sync status and progress, a gift icon with remaining time, ad type
 * dialogs and selection, and dialogs that take callbacks for completion, dismissal, confirmation
 * or opening settings. It also inherits BaseView2 and HintPresenter.
 */
package unnamed

interface MediaSettingsView : BaseView2, HintPresenter {
  fun showLoading()

  fun showEmptyState()

  fun showRetry()

  fun showAlbums(albums: List<AlbumItem2>)

  fun showError()

  fun showSettings()

  fun showPrompt()

  fun hideGiftIcon()

  fun setShouldShow(shouldShow: Boolean)

  fun showStatus(status: SyncQueueStatus)

  fun showProgress()

  fun showTypeDialog(type: AdType)

  fun onTypeSelected(type: AdType)

  fun removeType(type: AdType)

  fun setMenuPopupVisible(isVisible: Boolean)

  fun showGiftIcon(isGiftIcon: Boolean, timeRemaining: Long)

  fun clearSelection()

  fun showSuccess()

  fun showUpdateFinished(onFinishUpdateClicked: () -> Unit)

  fun showCompletion(
      onCompleted: () -> Unit,
      onDismissed: () -> Unit
  )

  fun showDismissable(onDismissed: () -> Unit)

  fun showInputMethodConfirm(
      inputMethod: LockType,
      onConfirmed: () -> Unit,
      onShowSettings: () -> Unit,
  )

  fun hideDialog()

  fun showHint()

  fun hideKeyboard()
}
