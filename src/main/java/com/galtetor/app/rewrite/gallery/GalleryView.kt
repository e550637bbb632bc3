/*
 * Declares the calls a gallery presenter makes on the album screen: listing files or an empty
 * state, selection mode and its count, confirmation and picker dialogs, sharing, moving, trashing,
 * download progress, ads and display settings. Implementations do the drawing, and the presenter
 * reads back only the storage permission and the current selection. The interface holds no state,
 * and it fixes no order in which these calls must come.
 */
package com.galtetor.app.rewrite.gallery

import com.galtetor.core.rewrite.media.model.MediaFile
import unnamed.AdType
import unnamed.Album2
import unnamed.AppInfo
import unnamed.DisplayType
import unnamed.MediaGalleryItem
import unnamed.OperationStatus
import unnamed.SortOrder

/** The rewrite album screen as its presenter drives it. */
interface GalleryView {
    fun close()

    fun setSelectionEnabled(selected: Boolean)

    fun refreshAdapter()

    fun clearAdapterItems()

    fun clearAdapterSelection()

    fun showFiles(files: List<MediaGalleryItem>)

    fun showEmptyState()

    fun showAlbumHeader(album: Album2)

    /**
     * Takes three separate counts, which the screen shows as given; nothing here ties them to the
     * list passed to showFiles.
     */
    fun showStatistics(photos: Int, videos: Int, docs: Int)

    fun observeMediaChanges()

    fun stopObservingMediaChanges()

    fun hasStoragePermission(): Boolean

    /** Takes a photo with the camera, asking for the permission first when needed. */
    fun requestStoragePermission()

    fun hideCameraFab()

    fun showFileUnavailableMessage()

    fun showUnhideDialog(selectionCount: Int)

    fun showTrashDialog(itemCount: Int)

    fun shareToApp(appInfo: AppInfo, selectedItems: Collection<MediaFile>)

    fun shareItems(selectedItems: Collection<MediaFile>)

    fun showSortDialog(currentSortOrder: SortOrder)

    fun showSendDialog(items: Collection<MediaFile>)

    fun restoreNormalMode()

    fun enterSelectionMode()

    fun setSelectionCount(count: Int)

    fun showItemsTrashedMessage(count: Int)

    fun showMovedMessage(count: Int, album: Album2)

    fun showAlbumPicker(albums: List<Album2>)

    fun showAlbumExistsError()

    fun hideBottomSheet()

    /**
     * Takes progress measured against max, so a call with progress equal to max shows a full bar.
     */
    fun updateDownloadProgress(max: Int, progress: Int)

    fun hideProgressDialog()

    fun onOperationStatusChanged(status: OperationStatus)

    fun openMediaViewer(mediaFile: MediaFile)

    fun showBanner(type: AdType)

    fun showNativeAd(type: AdType)

    fun openAlbumSettings(album: Album2)

    /** Exports (unhides) the files to the device. */
    fun importItems(mediaFiles: List<MediaFile>)

    /**
     * Returns the selection as the view holds it, so the presenter asks for it rather than keeping
     * its own copy.
     */
    fun getSelectedItems(): Collection<MediaFile>

    fun setDisplayType(displayType: DisplayType)

    fun setSortOrder(sortOrder: SortOrder)
}
