package unnamed

import android.content.DialogInterface
import android.view.ActionMode
import android.widget.ImageView
import androidx.annotation.StringRes
import com.galtetor.app.service.ImportExportService

/**
 * View contract for a list of DownloadTask items with a multi-select mode. Implementers must also
 * satisfy BaseView and MediaMoveView.
 */
interface SelectionView : BaseView, MediaMoveView {
  fun getService(): ImportExportService.DeleteResult

  fun getAdapter(): ProgressAdapter

  fun getMediaLoader(): MediaMovePresenter

  /**
   * Null is a permitted filter value.
   */
  fun setFilter(type: ViewMode?)

  fun getData(): List<DownloadTask>

  fun addItem(media: DownloadTask)

  /**
   * Returns the item that was removed from that position.
   */
  fun removeItem(position: Int): DownloadTask

  fun updateItem(
    position: Int,
    item: DownloadTask
  )

  fun clearData()

  fun setData(cursor: List<DownloadTask>)

  fun reloadData()

  fun setFabVisible(visible: Boolean)

  fun showTitle(@StringRes text: Int)

  fun openMediaViewer(
    manifestId: String,
    albumId: String,
    mediaId: String
  )

  fun setToolbarVisible(visible: Boolean)

  fun selectItemAt(position: Int)

  fun isInSelectionMode(): Boolean

  /**
   * May return null, so callers must handle an action mode that was not started.
   */
  fun startActionMode(callback: ActionMode.Callback): ActionMode?

  fun setActionModeTitle(title: String)

  fun exitSelectionMode()

  fun getSelectedItems(): Set<DownloadTask>

  fun updateActionButtons(
    shareEnabled: Boolean,
    moveEnabled: Boolean,
    deleteEnabled: Boolean
  )

  fun setLoadingVisible(visible: Boolean)

  fun setEmptyViewVisible(visible: Boolean)

  fun getEmptyImage(): ImageView

  fun hideEmptyView()

  fun setInProgress(status: Boolean)

  fun setSharedState(status: Boolean)

  fun showSelectionCounts(
    numDocs: Int,
    numPhotos: Int,
    numVideos: Int
  )

  fun showConfirmDialog(onConfirm: DialogInterface.OnClickListener)

  fun dismissDialog()

  fun stopTask(type: AdType)

  fun startTask(type: AdType)

  fun showImportStats(stats: ViewedStatsTracker.Stats)

  fun showMessage(text: String)

  fun showFormattedMessage(
    @StringRes template: Int,
    text: String
  )

  fun closeMediaPicker()

  fun isEmpty2(): Boolean
}
