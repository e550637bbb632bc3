/*
 * Declares what a screen listing selectable download tasks must provide to its presenter: list
 * editing, selection and action mode, titles and headers, empty, error, quota and upgrade states,
 * ads, dialogs and navigation. It extends BaseView and MediaMoveView and also hands out
 * collaborators such as the progress adapter and the move presenter.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.view.ActionMode
import android.widget.ImageView
import androidx.annotation.StringRes
import com.galtetor.app.service.ImportExportService

interface SelectionView : BaseView, MediaMoveView {
  fun importExportConnection(): ImportExportService.DeleteResult

  fun progressAdapter(): ProgressAdapter

  fun mediaActions(): MediaMovePresenter

  fun setViewMode(type: ViewMode?)

  fun getData(): List<DownloadTask>

  fun insertItem(position: Int, item: DownloadTask)

  /**
   * Returns the task that was removed, the same type insertItem accepts.
   */
  fun removeItem(position: Int): DownloadTask

  fun setData(value: List<DownloadTask>)

  fun selectAll()

  fun setFabMenuEnabled(status: Boolean)

  fun showTitle(@StringRes text: Int)

  fun openMediaViewer(
    manifestId: String,
    albumId: String,
    mediaId: String
  )

  fun showTrashContainer(visible: Boolean)

  fun selectItemAt(position: Int)

  fun hasCamera(): Boolean

  /**
   * The nullable result lets an implementation report that no action mode was started.
   */
  fun startActionMode(callback: ActionMode.Callback): ActionMode?

  fun showAlbumTitle(title: String)

  fun getSelectedItems(): Set<DownloadTask>

  fun toggleSelection(media: DownloadTask)

  /**
   * Each action button is enabled or disabled separately.
   */
  fun setActionButtonsEnabled(
    shareEnabled: Boolean,
    moveEnabled: Boolean,
    deleteEnabled: Boolean
  )

  fun setEmptyViewVisible(show: Boolean)

  fun headerIcon(): ImageView

  fun showUpgradePhotoAction()

  fun hideUpgradeAction()

  fun showErrorState()

  fun setIconTinted(status: Boolean)

  fun setSharingInviteVisible(visible: Boolean)

  fun setOverQuotaVisible(visible: Boolean)

  fun isOverQuotaShown(): Boolean

  /**
   * Counts are given per media type for the album summary.
   */
  fun showAlbumTypeSummary(
    numDocs: Int,
    numPhotos: Int,
    numVideos: Int
  )

  fun confirmDelete(onConfirm: DialogInterface.OnClickListener)

  fun showBanner(type: AdType)

  fun showInterstitial(type: AdType)

  fun showViewedStats(stats: ViewedStatsTracker.Stats)

  fun setHeaderText(text: String)

  fun setHeaderTemplate(
    @StringRes template: Int,
    text: String
  )

  fun resetSelection()

  fun showMoveFailed()

  fun finish()

  /**
   * Runs action with a Context as receiver and returns its result to the caller.
   */
  fun <T> runInContext(action: Context.() -> T): T
}
