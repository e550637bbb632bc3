/*
 * Declares what a media gallery screen must offer, on top of BaseView3. This covers showing and
 * hiding items, folders, dialogs, menus and share UI, setting state flags such as selection, focus
 * and favorite, and reporting progress, errors and messages. Every method returns Unit. Callers
 * that need a follow-up pass a function, such as onRetry, block, onConfirm or undo, with the
 * request.
 */
package unnamed

import android.app.Activity
import com.galtetor.core.rewrite.media.model.MediaFile

interface MediaGalleryView : BaseView3 {
    fun showItems(items: List<ListItem>)

    fun hideItems()
    fun showFolders()

    fun hideDialog()
    /**
     * result defaults to Activity.RESULT_CANCELED, so a call with no argument passes the cancelled
     * result code.
     */
    fun close(result: Int = Activity.RESULT_CANCELED)
    fun setVisible(isVisible: Boolean)

    fun setFavoriteChecked(isChecked: Boolean)
    fun setEditable(isEditable: Boolean)
    fun setFocusMode(isInFocusMode: Boolean)
    fun setFiltered(isFiltered: Boolean)
    fun setSearchFiltered(isFiltered: Boolean)
    fun setOverQuota(isOverQuota: Boolean)
    fun setSelectedCount(selectedCount: Int)

    fun setSelectionMode(isInSelectionMode: Boolean)
    fun setSelectionAllFavorite(isSelectionAllFavorite: Boolean)
    fun setViewMode(type: AdPlacement)
    fun setViewType(type: AdPlacement)
    fun setInProgress(inProgress: Boolean)

    /**
     * Six positional Booleans in one call, so callers must keep this exact argument order.
     */
    fun setMenuVisibility(showMoveOutIcon: Boolean, showMoveInIcon: Boolean, showCopyIcon: Boolean,
                          hideIcons: Boolean, hasExistingComments: Boolean, hasNewComments: Boolean)

    fun showLoadError(onRetry: () -> Unit)
    fun showEmptyAlbum()
    fun showDownloadRequirementDialog(downloadRequirement: DownloadRequirement)
    fun refresh()


    fun hideMenu()
    fun hideShareList()
    fun hideShareSheet()
    fun hideSelectionMode()
    fun hideSpaceSaver()
    fun hideAlbumOptions()
    fun hideEmptyState()

    fun showSelectedFiles(mediaFiles: List<MediaFile>)
    fun showMediaFileDetails(mediaFile: MediaFile)
    fun showMediaFiles(mediaFiles: List<MediaFile>)
    fun showPendingMedia(mediaFiles: List<MediaFile>)
    fun showAlbumDetails(album: Album2)

    fun showFiles(files: List<MediaGalleryItem>)

    fun addMediaFiles(mediaFiles: List<MediaFile>)
    fun showShareList(mediaFiles: List<MediaFile>)

    fun showShareSheet(mediaList: List<MediaFile>, shareApps: List<AppInfo>, folderIconFeatureEnabled: Boolean,
                       allowTimer: Boolean, showTimerPicker: Boolean, showStopSharingButton: Boolean)
    fun showDownloadStarted(downloadRequirement: DownloadRequirement)
    /**
     * showFeature is the only nullable parameter here, so callers may pass null for it.
     */
    fun showAlbumSettings(album: Album2, allowIcon: Boolean, allowPermissions: Boolean, canLock: Boolean,
                          isUnhidable: Boolean, canOffline: Boolean, allowSharing: Boolean,
                          canChangePermissions: Boolean, showFeature: LockStyle2?)

    fun showEmptyState()
    fun showAddedMedia(mediaFiles: List<MediaFile>)
    fun showAlbumAdded(album: Album2)

    fun showAlbumRemoved(album: Album2)
    fun showRetryError(onRetry: () -> Unit)
    fun showError()
    /**
     * undo defaults to null, so callers may leave it out.
     */
    fun showMessage(message: String, undo: (() -> Unit)? = null)

    fun showNoSelection()
    fun showLoading()
    fun showSpaceSaverDialog(isSpaceSaverEnabled: Boolean, isSyncEnabled: Boolean, block: () -> Unit)

    fun hideLoading()
    /**
     * spaceRequired is a Long, so it can hold values beyond the Int range.
     */
    fun checkSpaceThen(spaceRequired: Long, block: () -> Unit)
    fun confirmAction(onConfirm: () -> Unit)
    fun selectMediaFile(mediaFileId: String)
    fun clearMedia()
}
