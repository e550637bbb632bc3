/*
 * Drives the media viewer screen. It loads an album's media groups, can splice ad entries around
 * the chosen item, feeds the list to a MediaScreenView and reacts to pager callbacks such as
 * scaling, clicks and long presses. Originals are fetched on demand, and currentMedia and
 * fullResPending track the fetch in progress so a page change or dialog cancel can stop it. Move,
 * delete and share work is delegated to a MediaMovePresenter built for the same manifest and
 * album. Call attachView before relying on view updates, and call releaseView on teardown; it
 * drops the view and clears the shared CompositeDisposable.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.base.view.ViewableMediaView
import com.galtetor.app.media.videoplayer.ExoPlayerActivity
import com.galtetor.app.service.ImportExportService
import com.safedk.android.utils.Logger
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import unnamed.ImportExportQueue.QueueStatus

class MediaViewerPresenter(
        private val activity: PrivateActivity,
        private val manifestId: String,
        private val albumId: String,
        private val chosenMediaId: String,
        private val isSharedAlbum: Boolean = AppBrand.brand.hasSharedAlbums() && !ManifestId.contains(manifestId),
        private val spaceSaver: SpaceSaver = App.syncManager,
        private val accountManifest: Single<AccountManifest> = App.accountStore.manifestRepository().accountManifest(),
        private val importExportStatus: Flowable<QueueStatus> = ImportExportService.getStatusFlowable(),
        private val adsManager: AdsManager = App.accountStore.adsManager()
) : MediaPagerAdapter.Listener {

    /**
     * Null before attachView and after releaseView, so every view update is a safe-call no-op
     * outside that window.
     */
    private var view: MediaScreenView? = null
    private var album: Album? = null
    private var photoSwipes: Int = 0
    private var videoSwipes: Int = 0
    private var totalSwipes: Int = 0
    private var videoPlays: Int = 0
    /**
     * notReadyCount and neverDisplayedCount are reported on close but are not written by
     * saveSwipeCounts, so they restart from zero after a restore.
     */
    private var notReadyCount: Int = 0
    private var neverDisplayedCount: Int = 0

    /**
     * The task whose original is being fetched; cancelFullResDownload clears it, and
     * openVideoPlayer nulls it so a later cancel leaves a finished download alone.
     */
    private var currentMedia: DownloadTask? = null
    private var progressDialog: ProgressDialog? = null

    private val mediaActions = MediaMovePresenter(manifestId, albumId, "viewer")
    private val albumManifest = App.session.mediaManifests().getManifestById(manifestId)
    private val disposables = CompositeDisposable()

    /**
     * Lets only the first media list emission move the pager, so later list updates keep the
     * user's current page.
     */
    private var initialLoad = true
    private var autoPlay = false
    /**
     * Set when a full-resolution fetch starts; only onMediaClicked resets it, so later zooms on
     * the same page start no further fetch.
     */
    private var fullResPending = false

    fun saveSwipeCounts(): Bundle {
        val b = Bundle()
        b.putInt("photoSwipeCount", photoSwipes)
        b.putInt("videoSwipeCount", videoSwipes)
        b.putInt("totalSwipeCount", totalSwipes)
        b.putInt("videoPlayCount", videoPlays)
        return b
    }

    /**
     * A null state leaves the counters unchanged. Bundle.getInt returns 0 for any missing key.
     */
    fun restoreSwipeCounts(state: Bundle?) {
        if (state != null) {
            photoSwipes = state.getInt("photoSwipeCount")
            videoSwipes = state.getInt("videoSwipeCount")
            totalSwipes = state.getInt("totalSwipeCount")
            videoPlays = state.getInt("videoPlayCount")
        }
    }

    fun updateImportStatus(status: QueueStatus) {
        view?.showStatus(status)
    }

    fun cancelFullResDownload() {
        currentMedia?.clear()
    }

    fun bindActionButtons(share: ImageButton, export: ImageButton, move: ImageButton, delete: ImageButton) {
        mediaActions.selectionState.applyVisibility(share, export, move, delete, null)
    }

    fun reportSessionAnalytics(changingConfigurations: Boolean) {
        // Skipped during a configuration change, so a rotation is not reported as closing the
        // viewer.
        if (!changingConfigurations) {
            App.appConfig.trackEventWithProperties(if (isSharedAlbum) AnalyticsEvents.sharingImageViewClose else AnalyticsEvents.imageViewClose, mapOf(
                    "photos swiped" to photoSwipes,
                    "videos swiped" to videoSwipes,
                    "total swiped" to totalSwipes,
                    "videos played" to videoPlays,
                    "total not ready" to notReadyCount,
                    "photos never displayed" to neverDisplayedCount
            ))
        }
    }

    /**
     * Mutates media in place and returns where the chosen item ends up. Example with frequency 3
     * (cadence 2), ten items and chosen index 4: the forward pass gives o4,o5,o6,ad,o7,o8,ad,o9,
     * and the backward pass gives ad,o0,o1,ad,o2,o3,o4, so the method returns 4+2=6. A frequency
     * of 0 leaves the list untouched.
     */
    fun insertAds(media: MutableList<List<DownloadTask>>, adFrequency: Int, chosenIndex: Int): Int {
        if (adFrequency == 0) {
            return chosenIndex
        }
        // Starting at the chosen index, insert an ad at the defined cadence moving forward
        val cadence = adFrequency - 1
        var adPosition = cadence
        var i = chosenIndex + 1
        while (i < media.size) {
            adPosition--
            val next = i + 1
            if (adPosition == 0) {
                media.add(next, listOf(createAdMedia(next)))
                // Skips over the ad just inserted and the item it follows, so the countdown
                // resumes on the next real item.
                i += 2
                adPosition = cadence
            } else {
                i = next
            }
        }
        // Then insert backwards from the chosen index, shifting it by the number of ads added before it
        val oldSize = media.size
        adPosition = cadence
        i = chosenIndex
        while (i > 0 && i < media.size) {
            adPosition--
            i--
            if (adPosition == 0) {
                // Inserting at or before i shifts the chosen item right, which the returned size
                // difference makes up for.
                media.add(i, listOf(createAdMedia(i)))
                adPosition = cadence
            }
        }
        return chosenIndex + (media.size - oldSize)
    }

    /**
     * Returns the index of the first group holding a task whose tag matches. It falls back to 0
     * when nothing matches or the list is empty.
     */
    fun indexOfChosenMedia(chosenMediaId: String, mediaList: List<List<DownloadTask>>): Int {
        for ((index, items) in mediaList.withIndex()) {
            for (task in items) {
                if (task.tag == chosenMediaId) {
                    return index
                }
            }
        }
        return 0
    }

    fun openVideoPlayer(media: DownloadTask) {
        // Closes any long-press download dialog and spinner before leaving for the player.
        AlertDialogs.dismissSafely(progressDialog)
        view?.setProgressVisible(false)
        currentMedia = null
        videoPlays++
        val path = media.getFileFor(MediaVariant.ORIGINAL).absolutePath
        val mimeType = MimeTypes.fromFilename(media.mimeType)
        startActivityLogged(activity, ExoPlayerActivity.createIntent(activity, path, mimeType))
    }

    override fun onSpeedChanged(currentSpeedFactor: Float, status: Boolean) {
        view?.setCustomActionsVisible(status)
        view?.setZoomLevel(currentSpeedFactor)
    }

    override fun onMediaScaled(media: DownloadTask, scale: Float) {
        // Shows loading only for a GIF that is zoomed past 1.1x.
        view?.setLoading(MimeTypes.isGif(media.hash) && scale > 1.1f)
        // Fetches the original once zoom reaches 1.5x. For example, 2.0 triggers an availability
        // check, while 1.4 does nothing.
        if (!fullResPending && !(scale < 1.5f)) {
            media.isAvailableAsync(MediaVariant.ORIGINAL).subscribeTracked(disposables) {
                if (!it) {
                    view?.setProgressVisible(true)
                    currentMedia = media
                    fullResPending = true
                    disposables.add(media.observeProgress(MediaVariant.ORIGINAL)
                            .doOnRequest {
                                media.resume()
                            }
                            .doOnSubscribe {
                                // Requests without bound, so no progress event is held back by
                                // backpressure.
                                it.request(java.lang.Long.MAX_VALUE)
                            }
                            .subscribeOn(SchedulerProvider.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(onError = {
                                Logger2.ErrorLogger.error(it, "error downloading full res file for %s", media)
                                view?.setProgressVisible(false)
                                view?.showImageDialog()
                            }, onComplete = {
                                progressDialog = null
                                view?.setProgressVisible(false)
                                view?.refreshScreen()
                            }))
                }
            }
        }
    }

    override fun onMediaClicked(media: DownloadTask) {
        when {
            MimeTypes.isImage(media.hash) -> photoSwipes++
            MimeTypes.isVideo(media.hash) -> videoSwipes++
        }
        totalSwipes++
        cancelFullResDownload()
        fullResPending = false
        updateMediaInfo(media)
    }

    override fun onMediaLongPressed(media: DownloadTask) {
        // Long press acts only on videos; other types are ignored.
        if (!MimeTypes.isVideo(media.hash)) {
            return
        }
        media.isAvailableAsync(MediaVariant.ORIGINAL).subscribeTracked(disposables) {
            if (it) {
                openVideoPlayer(media)
            } else {
                currentMedia = media
                val dialog = ProgressDialog(activity)
                progressDialog = dialog
                dialog.apply {
                    setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    isIndeterminate = false
                    max = 100
                    setTitle(ResourceIds.downloadTitle)
                    // If the dialog could not be shown, the field is cleared so progress updates
                    // and dismissals skip it.
                    if (DialogUtils.show(this) == null) {
                        progressDialog = null
                    }
                    setOnCancelListener {
                        cancelFullResDownload()
                    }
                }
                fullResPending = true
                disposables.add(media.observeProgress(MediaVariant.ORIGINAL)
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = {
                            Logger2.ErrorLogger.error(it, "error downloading full res file for %s", media)
                            AlertDialogs.dismissSafely(progressDialog)
                            view?.setProgressVisible(false)
                            view?.showImageDialog()
                        }, onComplete = {
                            openVideoPlayer(media)
                        }, onNext = {
                            progressDialog?.progress = Math.floor((it ?: 0f).toDouble()).toInt()
                        }))
            }
        }
    }

    override fun onMediaRemoved(media: DownloadTask) {
        // While auto-play is on, this turns it off; otherwise it toggles the controls.
        if (autoPlay) {
            toggleAutoPlay()
        } else {
            view?.toggleControls()
        }
    }

    fun updateMediaInfo(media: DownloadTask) {
        spaceSaver.isSpaceSavedAsync(media).subscribeTracked(disposables) {
            view?.setRefreshing(it)
        }
        view?.setProgressVisible(false)
        val errorMessage = media.getErrorMessage()
        // Owner actions are enabled when the media has no owner or belongs to the current account
        val ownerActionsEnabled = errorMessage == null || errorMessage.isEmpty() ||
                accountManifest.blockingGet().unsyncedRecord.trackingId == errorMessage
        view?.setSelectionEnabled(ownerActionsEnabled)
    }

    fun copyMediaToAlbum(media: DownloadTask, albumId: String, albumName: String) {
        mediaActions.moveItemsToAlbum(setOf(media), albumId, albumName, null)
    }

    fun restoreMedia(media: DownloadTask) = mediaActions.showMoveDialog(setOf(media), null)

    fun refreshActions() = mediaActions.notifyViewItems()

    fun toggleFavorite(media: DownloadTask) = mediaActions.trackMediaTypes(setOf(media), !AccountPolicy.isPaidPlan(accountManifest.blockingGet()))

    fun deleteMedia(media: DownloadTask) = mediaActions.showRemoveDialog(setOf(media), null)

    fun moveMediaToAlbum(media: DownloadTask, manifestId: String, albumId: String) = mediaActions.copyItemsToAlbum(setOf(media), manifestId, albumId, null)

    fun moveMediaSetToAlbum(media: Set<DownloadTask>, manifestId: String, albumId: String) = mediaActions.copyItemsToAlbum(media, manifestId, albumId, null)

    fun shareWithApp(appInfo: AppInfo3, media: DownloadTask) = mediaActions.sendToApp(appInfo, setOf(media))

    fun toggleAutoPlay() {
        if (autoPlay) {
            view?.dismissDialog()
            autoPlay = false
        } else {
            autoPlay = true
            view?.clearSelection()
        }
    }

    fun decreaseGifSpeed(mediaView: ViewableMediaView) {
        // Halves the speed but never goes below 1/8. For example, 0.25 becomes 0.125, and 0.125
        // stays at 0.125.
        mediaView.gifSpeedFactor = (mediaView.gifSpeedFactor / 2).let {
            if (it < 1 / 8f) 1 / 8f else it
        }
        view?.setZoomLevel(mediaView.gifSpeedFactor)
    }

    fun increaseGifSpeed(mediaView: ViewableMediaView) {
        // Doubles the speed, capped at 8. For example, 4 becomes 8, and 8 stays at 8.
        mediaView.gifSpeedFactor = (mediaView.gifSpeedFactor * 2).let {
            if (it > 8) 8f else it
        }
        view?.setZoomLevel(mediaView.gifSpeedFactor)
    }

    fun rotateMediaView(media: DownloadTask, view: ViewableMediaView) {
        // The current angle is read through ExifUtils.toDegrees from getRetryCount. The view
        // animates a 90-degree turn at once, while the new value is written back through
        // setPriority on the computation scheduler.
        val currentRotation = ExifUtils.toDegrees(media.getRetryCount())
        val rotation = currentRotation + 90
        view.animateRotation(currentRotation, 90)
        runOnScheduler(SchedulerProvider.computation()) {
            media.setPriority(ExifUtils.fromDegrees(rotation))
            App.appConfig.trackEvent(AnalyticsEvents.rotateImage)
        }
    }

    fun saveMediaToDevice(media: DownloadTask) = mediaActions.requireFilesThenRun(setOf(media), null)

    fun trashMedia(media: DownloadTask) = mediaActions.shareItems(setOf(media))

    @SuppressLint("CheckResult")
    fun attachView(view: MediaScreenView) {
        this.view = view
        // Looks up the album off the main thread; if it cannot be found, the activity finishes and
        // no media is loaded.
        disposables.add(albumManifest.map { Optional.of(Album.findAlbum(it, albumId)) }
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    album = result.value
                    val loadedAlbum = album
                    if (loadedAlbum == null) {
                        activity.finish()
                        return@subscribe
                    }
                    disposables.add(loadedAlbum.mediaListObservable
                            .toSortedList { o1, o2 -> o1[0].compareTo(o2[0]) }
                            .subscribeOn(SchedulerProvider.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { media ->
                                val chosenMediaIndex = indexOfChosenMedia(chosenMediaId, media)
                                val adjustedIndex = if (adsManager.isAdsEnabled() && adsManager.shouldShowAd(AdType.MEDIA_VIEWER)) {
                                    val frequency = adsManager.getCadence(AdType.MEDIA_VIEWER)
                                    insertAds(media, frequency, chosenMediaIndex)
                                } else {
                                    chosenMediaIndex
                                }
                                this.view?.setData(media)
                                if (initialLoad) {
                                    // Uses the view passed to attachView, not this.view, so this
                                    // line does not depend on the field.
                                    view.goToPage(adjustedIndex)
                                    initialLoad = false
                                }
                            })
                    disposables.add(loadedAlbum.titleObservable
                            .subscribeOn(SchedulerProvider.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { title ->
                                val matchingMedia = this.view?.getItemsFor(title) ?: return@subscribe
                                if (matchingMedia.isEmpty()) return@subscribe
                                loadedAlbum.removeMedia(matchingMedia[0])
                            })
                })

        disposables.add(importExportStatus
                .subscribeOn(SchedulerProvider.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateImportStatus(it)
                })

        mediaActions.attach(view)
    }

    fun countNotReady(isCurrentLoading: Boolean, isNextLoading: Boolean) {
        if (isCurrentLoading) {
            neverDisplayedCount++
        }

        if (isNextLoading) {
            notReadyCount++
        }
    }

    fun releaseView(isChangingConfigurations: Boolean, hasFiredIntentForLocalActivity: Boolean) {
        view = null
        if (!isChangingConfigurations && album?.isLockedWithPassword == true && !hasFiredIntentForLocalActivity) {
            view?.showError()
            App.initialized.set(true)
        }
        // clear disposes every tracked subscription but leaves the container reusable, so
        // attachView can run again after this.
        disposables.clear()
        mediaActions.release()
    }

    companion object {
        @JvmStatic
        fun startActivityLogged(activity: PrivateActivity, intent: Intent?) {
            // Writes a fixed log line before each launch; a null intent is then ignored.
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/galtetor/app/base/view/PrivateActivity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
