/*
 * Declares what the media viewer's presenter can ask of its screen: paging and the title, showing
 * or hiding controls, GIF playback, the slideshow, and the dialogs, sheets and notices for
 * trashing, unhiding, moving, sharing and errors. The presenter calls these and the screen carries
 * them out. getCurrentMediaFile is the only member that returns a value.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

/** The rewrite viewer screen (rewrite.media.MediaViewerActivity) as its presenter drives it. */
interface MediaViewerView {
    fun setGifSpeed(speed: Float)

    /**
     * Unlike setGifSpeed, this targets the GIF on the page at position.
     */
    fun setGifPageOffset(position: Int, offset: Float)

    fun setGifControlsVisible(visible: Boolean)

    fun openVideoPlayer(mediaFile: MediaFile)

    fun close()

    fun showSponsoredTitle()

    /** [currentItem] is zero-based. */
    fun updateTitle(currentItem: Int, total: Int)

    fun startSlideshow()

    fun stopSlideshow()

    fun getCurrentMediaFile(): MediaFile?

    fun setFiles(files: List<ViewerItem>, position: Int)

    fun reloadAllPages()

    fun refreshPages()

    fun setRotateVisible(visible: Boolean)

    fun setSpaceSaverVisible(visible: Boolean)

    fun setLivePhotoBadgeVisible(visible: Boolean)

    fun setBottomControlsVisible(visible: Boolean)

    fun showControls()

    fun hideControls()

    /** Exports (unhides) the file to the device. */
    fun requestDecrypt(mediaFile: MediaFile)

    fun showMoveToTrashConfirmation()

    fun showItemsTrashed(numItems: Int)

    fun showUnhideConfirmation()

    fun showMoveToAlbumSheet(albums: List<Album2>)

    fun showMovedNotification(count: Int, album: Album2)

    fun showAlbumExistsError()

    fun shareWithApp(appInfo: AppInfo, mediaFile: MediaFile)

    fun showShareSheet(mediaFile: MediaFile)

    fun dismissBottomSheet()

    fun showSafeSendDialog(mediaFile: MediaFile)

    fun showFileUnavailableError()
}
