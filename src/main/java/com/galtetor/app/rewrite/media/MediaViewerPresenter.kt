/*
 * Loads one album's files that are not in the trash, keeps them in files, and tracks the shown
 * page by both position and currentFileId, so a reload stays on the same file. Each page change
 * goes through showPageState, which sets the title, rotate, live-photo, space-saver and GIF
 * controls for the file at position. Actions act on currentFile(), which prefers the view's own
 * answer. Subscriptions live in disposables and are cleared only when onDestroy runs outside a
 * configuration change. A slideshow and visible controls are tracked together: starting the
 * slideshow hides the controls, and stopping it shows them.
 */
package com.galtetor.app.rewrite.media

import android.os.Bundle
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Completable
import unnamed.Album2
import unnamed.AlbumRepository4
import unnamed.AlbumSheetPresenter
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsEvents
import unnamed.AppInfo
import unnamed.BasePresenter
import unnamed.FileViewerItem
import unnamed.MediaGalleryItem
import unnamed.MediaStorage
import unnamed.MediaType3
import unnamed.MediaViewerPagerAdapter
import unnamed.MediaViewerView
import unnamed.ShareSheet
import unnamed.ViewerItem
import unnamed.completableTracked
import unnamed.getOriginalMedia
import unnamed.hasAlbumNamed
import unnamed.subscribeTracked

/**
 * The rewrite viewer: the files of one album, opened on [fileId], with share, unhide (export),
 * move, rotate, trash, a slideshow and GIF speed controls.
 */
class MediaViewerPresenter(
    private val albumId: String,
    fileId: String,
    private val albumRepository: AlbumRepository4,
    private val mediaStorage: MediaStorage,
    private val analytics: AnalyticsDispatcher
) : BasePresenter<MediaViewerView>(), MediaViewerPagerAdapter.Listener, AlbumSheetPresenter.Listener, ShareSheet.Listener {

    /**
     * Set from fileId, then from saved state, and then updated after each load or page change; it
     * is saved by saveState.
     */
    private var currentFileId = fileId
    private var files: List<MediaFile> = emptyList()
    /**
     * Holds an index into files, but it can also point at a sponsored page that is not in files.
     */
    private var position = 0
    private var slideshowRunning = false
    private var controlsVisible = true
    /**
     * Is 1 for normal speed, and is kept between MIN_GIF_SPEED and MAX_GIF_SPEED.
     */
    private var gifSpeed = 1f

    fun onViewCreated(savedInstanceState: Bundle?) {
        // Restores the file that was shown before the screen was recreated, replacing the fileId
        // given to the constructor.
        savedInstanceState?.getString(STATE_FILE_ID)?.let { currentFileId = it }
    }

    override fun attachView(view: MediaViewerView) {
        super.attachView(view)
        // Reads the album first so its files come in the album's sort order; every emission of the
        // file stream reloads the pages, and trashed files are left out.
        albumRepository.getAlbum(albumId)
            .flatMapObservable { album -> albumRepository.getAlbumFiles(albumId, album.sortOrder) }
            .subscribeTracked(disposables) { result -> onFilesLoaded(result.items.filter { !it.isInTrash }) }
    }

    private fun onFilesLoaded(loaded: List<MediaFile>) {
        // A result that arrives with no view attached is dropped without touching files.
        val view = view ?: return
        files = loaded
        // Closes the viewer when no file is left, for example after the last one is trashed.
        if (files.isEmpty()) {
            view.close()
            return
        }
        // Stays on the file shown; if it is gone, on the page that took its place.
        val index = files.indexOfFirst { it.id == currentFileId }
        // With files [a, b, c] and position 2 on c, if c is removed the index is -1, so position 2
        // is clamped to 0..1 and b is shown.
        position = if (index >= 0) index else position.coerceIn(0, files.size - 1)
        // Keeps currentFileId matched with the page that is actually shown after clamping.
        currentFileId = files[position].id
        view.setFiles(files.map { FileViewerItem(MediaGalleryItem(it)) }, position)
        showPageState()
    }

    fun onPageSelected(position: Int, item: ViewerItem) {
        this.position = position
        // Updates position but not currentFileId, so a reload that comes during a sponsored page
        // returns to the last file.
        if (item !is FileViewerItem) {
            view?.showSponsoredTitle()
            return
        }
        currentFileId = item.id
        showPageState()
    }

    private fun showPageState() {
        val view = view ?: return
        // Does nothing when position is not a file index, such as on a sponsored page.
        val file = files.getOrNull(position) ?: return
        view.updateTitle(position, files.size)
        view.setRotateVisible(file.isPhoto())
        view.setLivePhotoBadgeVisible(file.type == MediaType3.LIVE_PHOTO || file.isMotionPhoto)
        // Shows the space-saver badge when the original is not on the device.
        view.setSpaceSaverVisible(!isAvailable(file))
        view.setGifControlsVisible(file.type == MediaType3.GIF && controlsVisible)
        // Applies the kept speed to every GIF page, so a change made on one GIF carries over to
        // the next.
        if (file.type == MediaType3.GIF) {
            view.setGifSpeed(gifSpeed)
            view.setGifPageOffset(position, gifSpeed)
        }
    }

    /** Whether the file's original is on the device. */
    private fun isAvailable(file: MediaFile): Boolean {
        // A file with no original media counts as unavailable.
        val original = file.getOriginalMedia() ?: return false
        return mediaStorage.getFile(file.id, original.type).exists()
    }

    /** A swipe between two pages started; the GIF controls wait for the next page. */
    fun onPageScrolling(leftIsVideo: Boolean, rightIsVideo: Boolean) {
        // Hides the GIF controls during a swipe; the next onPageSelected shows them again if that
        // page is a GIF.
        view?.setGifControlsVisible(false)
    }

    fun onDestroy(isChangingConfigurations: Boolean) {
        // On a configuration change the slideshow and subscriptions are kept for the recreated
        // view.
        if (isChangingConfigurations) return
        if (slideshowRunning) view?.stopSlideshow()
        slideshowRunning = false
        // Clears the subscriptions, which stops file updates and any pending move, rotate or trash
        // result.
        disposables.clear()
    }

    fun saveState(): Bundle = Bundle().apply { putString(STATE_FILE_ID, currentFileId) }

    /**
     * Asks the view for its current file first, and falls back to files[position].
     */
    private fun currentFile(): MediaFile? = view?.getCurrentMediaFile() ?: files.getOrNull(position)

    override fun onPageClicked(item: ViewerItem) {
        // A tap during a slideshow stops it, which also brings the controls back.
        if (slideshowRunning) {
            onSlideshowClicked()
            return
        }
        // Toggles the controls, then reruns showPageState so the GIF controls follow
        // controlsVisible.
        controlsVisible = !controlsVisible
        if (controlsVisible) view?.showControls() else view?.hideControls()
        showPageState()
    }

    override fun onPlayVideoClicked(mediaFile: MediaFile) {
        view?.openVideoPlayer(mediaFile)
    }

    fun onSlideshowClicked() {
        val view = view ?: return
        slideshowRunning = !slideshowRunning
        if (slideshowRunning) {
            controlsVisible = false
            view.hideControls()
            view.startSlideshow()
        } else {
            view.stopSlideshow()
            controlsVisible = true
            view.showControls()
        }
    }

    fun onShareClicked() {
        val file = currentFile() ?: return
        // Sharing needs the original on the device; without it the viewer shows an error instead.
        if (isAvailable(file)) view?.showShareSheet(file) else view?.showFileUnavailableError()
    }

    override fun onShareAppSelected(appInfo: AppInfo) {
        val file = currentFile() ?: return
        view?.dismissBottomSheet()
        view?.shareWithApp(appInfo, file)
        // Reports a count of 1, because the viewer shares one file at a time.
        analytics.track(AnalyticsEvents.share, "count" to 1, "from" to "media viewer")
    }

    override fun onSafeSendSelected() {
        val file = currentFile() ?: return
        view?.dismissBottomSheet()
        view?.showSafeSendDialog(file)
    }

    fun onUnhideClicked() {
        val file = currentFile() ?: return
        // Asks for confirmation only when the original can be read; onUnhideConfirmed then hands
        // the file to the view to decrypt.
        if (isAvailable(file)) view?.showUnhideConfirmation() else view?.showFileUnavailableError()
    }

    fun onUnhideConfirmed() {
        val file = currentFile() ?: return
        view?.requestDecrypt(file)
        analytics.track(AnalyticsEvents.unhide, "album name" to albumId, "select count" to 1, "from" to "media viewer")
    }

    fun onMoveToAlbumClicked() {
        // Takes only the first emission of the current vault's albums and leaves out this album,
        // so the file can't be moved onto itself.
        albumRepository.observeAlbums(albumRepository.vaultType2).firstOrError().subscribeTracked(disposables) { albums ->
            view?.showMoveToAlbumSheet(albums.filter { it.id != albumId })
        }
    }

    override fun onAlbumSelected(album: Album2) {
        val file = currentFile() ?: return
        view?.dismissBottomSheet()
        // Copies the file to the chosen album and, when that completes, shows the notice for one
        // moved file.
        albumRepository.copyFilesToAlbum(listOf(file), album).subscribeTracked(disposables) {
            view?.showMovedNotification(1, album)
        }
    }

    override fun onCreateAlbumSelected(name: String) {
        // Creates the album only if the name is free, and then passes the new album to
        // onAlbumSelected, which puts the file there.
        albumRepository.hasAlbumNamed(name).subscribeTracked(disposables) { exists ->
            if (exists) {
                view?.showAlbumExistsError()
            } else {
                albumRepository.createAlbum(name, albumRepository.vaultType2).subscribeTracked(disposables) { onAlbumSelected(it) }
            }
        }
    }

    /** Turns the photo a quarter clockwise; the page shows it once the album's files update. */
    fun onRotateClicked() {
        val file = currentFile() ?: return
        // Turns a rotation of 270 into (270 + 90) % 360 = 0, so the angle always stays among 0,
        // 90, 180 and 270.
        albumRepository.rotateMediaFile(file, (file.rotation + 90) % 360).completableTracked(disposables) {
            analytics.track(AnalyticsEvents.rotateImage)
            view?.refreshPages()
        }
    }

    fun onDeleteClicked() {
        if (currentFile() != null) view?.showMoveToTrashConfirmation()
    }

    fun onTrashConfirmed() {
        val file = currentFile() ?: return
        // Marks a copy of the file as trashed; the removal runs when completableTracked
        // subscribes, and the success callback shows the notice.
        Completable.fromAction { albumRepository.removeFiles(listOf(file.copy(isInTrash = true))) }
            .completableTracked(disposables) {
                analytics.track(AnalyticsEvents.moveToTrash, "count" to 1)
                view?.showItemsTrashed(1)
            }
    }

    /** Halves the GIF speed, down to an eighth. */
    fun onGifPreviousClicked() = setGifSpeed(gifSpeed / 2f)

    /** Doubles the GIF speed, up to eight times. */
    fun onGifNextClicked() = setGifSpeed(gifSpeed * 2f)

    private fun setGifSpeed(speed: Float) {
        // Pressing previous from 1 gives 0.5, 0.25 and then 0.125, and stays there; next from 8
        // gives 16, which is clamped to 8.
        gifSpeed = speed.coerceIn(MIN_GIF_SPEED, MAX_GIF_SPEED)
        view?.setGifSpeed(gifSpeed)
        view?.setGifPageOffset(position, gifSpeed)
    }

    companion object {
        private const val STATE_FILE_ID = "media_viewer_file_id"
        private const val MIN_GIF_SPEED = 0.125f
        private const val MAX_GIF_SPEED = 8f
    }
}
