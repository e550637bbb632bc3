/*
 * Runs an album gallery screen. On attach it watches the album list, import and export tasks, ad
 * readiness, a sharing feature flag and a filter store. It also joins six streams (files, members,
 * album, two comment-flag id sets and ads state) into GalleryQueryData, which fills the filter
 * store that refreshItems sorts and pushes to the view. Fields such as currentAlbum,
 * loadedMediaFiles, lastItemId, sharingTimer and the swipe counters link those stream callbacks to
 * user actions: sharing, downloading, favoriting, moving, lock and space-saver settings.
 * Navigation goes through enabler, and each subscription is tracked in disposables so it ends with
 * the presenter.
 */
package unnamed

import android.annotation.SuppressLint
import com.galtetor.app.rewrite.redesign.util.PvNoInternetConnectionException
import com.galtetor.core.rewrite.importexport.ImportExportController
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Flowables
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * launchFileId and notificationType describe how the screen was opened. When a launch file is set,
 * the first complete load selects it. When the type is "new comment" or "comment reply", that
 * file's comments screen is also opened, at most once.
 */
class AlbumGalleryPresenter(
	private val albumId: String,
	private val isAlbumLocked: Boolean,
	private val isAlbumShared: Boolean,
	private val launchFileId: String?,
	private val switchboard: SwitchboardConfigManager,
	private val accountManifestSingle: Single<AccountManager2>,
	private val mediaRepository: AlbumRepository4,
	private val analytics: AnalyticsDispatcher,
	private val albumPasswords: AlbumLockManager,
	private val adsManager: AdsManager,
	private val importExportManager: ImportExportController,
	private val quotaWatcher: QuotaReconciler,
	private val rewriteCleanupManager: CleanupManager,
	private val share: ShareManager,
	private val mediaStorage: MediaStorage,
	private val connectivity: ConnectivityObserver,
	private val spaceSaver: SpaceSaverManager,
	private val networkMonitor: BackupNetworkMonitor,
	private val tooltipManager: TooltipManager,
	private val isBootFlagSet: Boolean,
	private val bootFlagValue: Boolean,
	private val sharingRepository: DocumentFlagStore,
	private val permissions: PermissionRequestManager,
	private val mediaDbReplicator: DebugSettings,
	private val sharingNotifications: NotificationHelper,
	private val notificationType: String?
) : BasePresenter2<MediaGalleryView>(), SelectionCallbacks<MediaGalleryItem> {
	/**
	 * Last album from observeAlbums that passed the lock check. It stays null until the first
	 * emission, so settings, lock, delete and filter actions do nothing before then. Each new
	 * emission is compared with it to detect name, sort, password and sharing changes.
	 */
	private var currentAlbum: Album2? = null
	/**
	 * Set once reportLoadStats has sent or queued the complete-load event. detachView clears it,
	 * so a later attach reports again.
	 */
	private var statsReported = false
	/**
	 * Kept apart from other handles so subscribeAlbumStreams can dispose and untrack it before
	 * building a replacement.
	 */
	private var albumSubscription: Disposable? = null
	/**
	 * Non-null from startSharingTimer until cancelSharingTimer or sendGalleryStats runs.
	 * stopSharingTimerIfRunning and the share sheet's stop button read that non-null state.
	 */
	private var sharingTimer: Disposable? = null
	/**
	 * Over-quota watch. It is rebuilt on every album emission and exists only while the album is
	 * shared.
	 */
	private var sharingSubscription: Disposable? = null
	/**
	 * Items of the latest COMPLETE query result; null until the first one arrives.
	 */
	private var loadedMediaFiles: List<MediaFile>? = null
	/**
	 * Holds one waiting runWithMediaFiles block. A second call before files load replaces the
	 * first.
	 */
	private var pendingFilesCallback: ((List<MediaFile>) -> Unit)? = null
	/**
	 * Id of the last swiped item. It stops the same page from being counted twice and lets
	 * refreshItems restore the action bar.
	 */
	private var lastItemId: String? = null
	/**
	 * Becomes true after the first complete result. Streams built after that skip partial batches.
	 */
	private var filesLoaded = false
	private var adsInitialized = false
	/**
	 * Starts null, so the first over-quota value always differs and reaches the view.
	 */
	private var lastSharedState: Boolean? = null
	/**
	 * Set the first time the launch file is shown, so later complete results don't select it
	 * again.
	 */
	private var mediaFileOpened = false
	/**
	 * Guards the launch file's comments screen so it opens at most once, whether from start or
	 * onMediaFileOpened.
	 */
	private var commentAdded = false
	/**
	 * viewGallery parameters held when reportLoadStats runs before the presenter has started;
	 * start sends them and clears this.
	 */
	private var pendingAnalytics: Map<String, Any?>? = null

	/**
	 * Counters filled by trackItemSwiped, trackLoadState and onVideoPlayed. sendGalleryStats sends
	 * them and only resetSwipeStats zeroes them.
	 */
	private val swipeStats = MediaViewerStats()

	override fun attachView(view: MediaGalleryView) {
		super.attachView(view)

		// reportLoadStats ends the initial timer on a partial result and the full timer on the
		// complete one; both stats methods read the durations.
		EventTimer.apply {
			startTrack("GALLERY_FILES_LOAD")
			startTrack("GALLERY_INITIAL_FILES_LOAD")
		}

		// Cleared so the first emission after attach is compared against null, which makes the
		// rename and sort checks fire.
		currentAlbum = null
		mediaRepository.observeAlbums(mediaRepository.vaultType2).subscribeTracked(disposables) { albums ->
			val album = albums.firstOrNull { it.id == albumId }
			if (album != null) { // if album is still in albums list
				view.setEditable(album.canJoin())
				// if album is locked
				if (albumPasswords.isLocked(album)) {
					// A password appearing on this emission, including the first one, closes with
					// RESULT_PASSWORD; any other locked state closes plainly.
					if (currentAlbum?.password == null && album.password != null)  {
						view.close(RESULT_PASSWORD)
					} else {
						view.close()
					}
					// Returns before currentAlbum is updated, so none of the change handling below
					// runs for a locked album.
					return@subscribeTracked
				}
				if (currentAlbum?.name != album.name)
					view.showAlbumAdded(album)
				else if (currentAlbum?.sortOrder != album.sortOrder)
					view.showAlbumAdded(album)

				currentAlbum?.let {
					// Password removed shows the empty state; a flip in isShared refreshes the
					// album details.
					if (it.password != null && album.password == null) {
						view.showEmptyState()
					}
					if (it.isShared != album.isShared)
						view.showAlbumDetails(album)
				}
				// observeAlbumMembers reads the sort order only when it subscribes, so a changed
				// order needs the combined stream rebuilt.
				if (sortOrder != album.sortOrder) {
					sortOrder = album.sortOrder
					subscribeAlbumStreams()
				}
				// The old watch is torn down on each emission and recreated only for a shared
				// album, so unsharing stops it.
				sharingSubscription?.dispose()
				sharingSubscription?.let(disposables::delete)
				sharingSubscription = null
				if (album.isShared) {
					sharingSubscription = quotaWatcher.observeAlbumLocalState(albumId).subscribeTracked(disposables) {
						// Only changes reach the view. Each switch into over-quota also navigates
						// to the over-quota screen.
						if (lastSharedState != it) {
							lastSharedState = it
							view.setOverQuota(it)
							if (it) {
								enabler.navigateTo(AlbumSharingOverQuota)
							}
						}
					}
					mediaDbReplicator.requestSync()
				}
				currentAlbum = album
			} else {
				view.close()
			}
		}
		// Loading is hidden when no ImportItem2 task remains. Transfer tasks show their files;
		// otherwise loading is shown together with any pending files. The set of current tasks'
		// batch ids is passed on each emission.
		importExportManager.observeTasks().subscribeTracked(disposables) { tasks ->
			if (tasks.none { it is ImportItem2 }) view.hideLoading()
			if (tasks.any { it is MediaTransferItem }) {
				view.showShareList(tasks.filterIsInstance<MediaTransferItem>().map { it.mediaFile })
			} else {
				view.showLoading()
				importExportManager.pendingMediaFiles.apply {
					if (isNotEmpty())
						view.showSelectedFiles(this)
				}
			}
			importExportManager.retainActiveBatches(tasks.map(RetryableTask::batchId).toSet())
		}
		// Runs after ad initialization completes; the banner mode is set only if that ad should
		// show.
		adsManager.initializeAds().completableTracked(disposables) {
			if (adsManager.shouldShowAd(AdType.GALLERY_BANNER)) {
				view.setViewMode(AdType.GALLERY_BANNER)
			}
		}
		// Fires on every data or filter change in the store. It updates the filter indicator and
		// redraws.
		sortedItems.subject.subscribeTracked(disposables) {
			view.setSearchFiltered(it.hasFilters())
			refreshItems()
		}

		// First build of the combined stream; attachView's album observer rebuilds it when the
		// sort order changes.
		subscribeAlbumStreams()
		notificationType?.also {
			// Both comment notification types share one category; every other type is counted as
			// "shared album".
			val category = when (it) {
				"new comment", "comment reply" -> "shared album comment"
				else -> "shared album"
			}
			sharingNotifications.trackNotification(it, category, albumId)
			sharingNotifications.clearCounters()
		}

		switchboard.observeFeature("rewrite-sharing").subscribeTracked(disposables) {
			// Visibility follows the sharing feature flag, defaulting to inactive.
			view.setVisible(it.isActive(false))
		}
	}

	override fun detachView() {
		super.detachView()

		// Lets the next attach report load stats again.
		statsReported = false
	}

	override fun start() {
		super.start()

		// Handles a comment notification when files are already loaded. If they aren't,
		// onMediaFileOpened opens the comments once the launch file is shown.
		if (notificationType == "new comment" || notificationType == "comment reply") {
			if (!commentAdded) {
				launchFileId?.let {
					loadedMediaFiles?.find { it.id == launchFileId }?.also { mediaFile ->
						openFileComment(mediaFile)
						commentAdded = true
					}
				}
			}
		}

		if(launchFileId != null && !mediaFileOpened) {
			// The launch file hasn't been shown yet, so the space-saver UI is hidden.
			view?.hideSpaceSaver()
		}

		pendingAnalytics?.let {
			analytics.dispatchEvent(AnalyticsEvents.viewGallery, it)
			pendingAnalytics = null
		}
		// Each task URI waits for ad initialization. The video ad is preferred; the interstitial
		// is used only when the video ad shouldn't show.
		importExportManager.observeTaskUris()
			.flatMapSingle { adsManager.initializeAds().toSingleDefault(it) }
			.subscribeTracked(disposables) {
				when {
					adsManager.shouldShowAd(AdType.IMPORT_EXPORT_VIDEO) -> view?.setViewType(AdType.IMPORT_EXPORT_VIDEO)
					adsManager.shouldShowAd(AdType.IMPORT_EXPORT_INTERSTITIAL) -> view?.setViewType(AdType.IMPORT_EXPORT_INTERSTITIAL)
				}
			}

		// Clears the new-content flag, then reads two answers. One is whether the private warning
		// is due; the other is whether notification permission is requested and not skipped.
		Single.fromCallable {
			sharingRepository.removeFlag(SharingFlagNewAlbumContent, albumId)
			Pair(
				sharingRepository.hasFlag(AlbumShowPrivateWarningFlag, albumId),
				sharingRepository.hasFlag(AlbumRequestNotificationPermission, albumId) &&
					!sharingRepository.hasFlag(SkipNotificationPermissionFlag, albumId)
			)
		}.subscribeSingle {
			when {
				// The private warning takes precedence: when both answers are true, only the
				// warning shows.
				it.first -> {
					// The warning flag is removed only after the user confirms, so the warning
					// returns until then.
					view?.confirmAction {
						Completable.fromCallable {
							sharingRepository.removeFlag(AlbumShowPrivateWarningFlag, albumId)
						}.subscribeCompletableOnMain()
					}
				}
				it.second -> requestNotificationPermission()
			}
		}
	}

	fun onVideoPlayed(mediaFile: MediaFile) {
		if (mediaFile.type == MediaType3.VIDEO) {
			swipeStats.videoPlayCount++
		}
	}

	/**
	 * Re-reads the connectivity status on every attempt. If sync is allowed, the block runs at
	 * once. If sync is WiFi-only with no unmetered link, a retry dialog first turns WiFi-only off,
	 * then checks again. Otherwise any online, non-airplane state runs the block, and every other
	 * state shows a load error whose retry checks again.
	 */
	fun runAfterConnectivityCheck(block: () -> Unit) {
		Single.fromCallable { connectivity.readCurrentStatus() }.subscribeTracked(disposables) { status ->
			when {
				status.allowsSync -> block()
				status.isSyncOverWiFiOnly && !status.isUnmeteredConnected -> view?.showRetryError {
					networkMonitor.setBackupOnWifi(false)
					runAfterConnectivityCheck(block)
				}
				!status.isInAirplaneMode && status.isOnline -> block()
				else -> view?.showLoadError { runAfterConnectivityCheck(block) }
			}
		}
	}

	fun sendGalleryStats() {
		// Stops the sharing timer and clears lastItemId, so the next swipe counts even on the same
		// item. The counters themselves are kept.
		sharingTimer?.dispose()
		sharingTimer = null
		lastItemId = null

		val params = mutableMapOf(
			"photos swiped" to swipeStats.photoSwipeCount,
			"videos swiped" to swipeStats.videoSwipeCount,
			"favorites swiped" to swipeStats.favoriteSwipeCount,
			"total swiped" to swipeStats.totalSwipeCount,
			"videos played" to swipeStats.videoPlayCount,
			"total not ready" to swipeStats.totalNotReady,
			"photos never displayed" to swipeStats.totalNeverDisplayed,
			"is shared" to isAlbumShared,
			"unowned viewed" to (swipeStats.unownedViewCount > 0),
			"has comment" to (swipeStats.commentedViewCount > 0)).apply {
			// When the initial-load timer yields no duration, the full-load duration is also
			// reported as the initial load time.
			EventTimer.apply {
				getDuration("GALLERY_INITIAL_FILES_LOAD")?.also {
					put("initial load time ms", it.toLong())
				} ?: getDuration("GALLERY_FILES_LOAD")?.also {
					put("initial load time ms", it.toLong())
				}

				getDuration("GALLERY_FILES_LOAD")?.also {
					put("total load time ms", it.toLong())
				}
			}
		}
		analytics.dispatchEvent(AnalyticsEvents.imageViewClose, params)
	}

	fun startSharingTimer() {
		sharingTimer?.dispose()

		// interval repeats, so hideShareList runs every 3000 ms until the timer is disposed, not
		// once.
		sharingTimer = Observable.interval(
			3000,
			TimeUnit.MILLISECONDS).subscribeObservable {
			view?.hideShareList()
		}
		view?.hideMenu()
		view?.setFocusMode(true)
	}

	fun resetSwipeStats() {
		// Zeroes every counter that sendGalleryStats reports.
		swipeStats.photoSwipeCount = 0
		swipeStats.videoSwipeCount = 0
		swipeStats.totalSwipeCount = 0
		swipeStats.favoriteSwipeCount = 0
		swipeStats.videoPlayCount = 0
		swipeStats.totalNotReady = 0
		swipeStats.totalNeverDisplayed = 0
		swipeStats.unownedViewCount = 0
		swipeStats.commentedViewCount = 0
	}

	fun trackItemSwiped(item: MediaGalleryItem?) {
		// The action bar updates on every call, but counters change only when the item id differs
		// from the last one.
		updateActionBar(item)
		val id = item?.id
		if (id != lastItemId) {
			lastItemId = id
			// A null item resets lastItemId without counting, so returning to the same item
			// afterwards counts again.
			item?.also {
				when (it.mediaFile.type) {
					// Live photos count as photos; types other than photo, live photo and video
					// add only to the total.
					MediaType3.PHOTO, MediaType3.LIVE_PHOTO -> swipeStats.photoSwipeCount++
					MediaType3.VIDEO -> swipeStats.videoSwipeCount++
					else -> {}
				}
				if (it.mediaFile.isFavorite)
					swipeStats.favoriteSwipeCount++
				swipeStats.totalSwipeCount++
				if (!it.mediaFile.isOwned)
					swipeStats.unownedViewCount++
				if (it.hasComments)
					swipeStats.commentedViewCount++
			}
		}
	}

	fun clearSelectionUi() {
		view?.refresh()
	}

	/**
	 * A current item that wasn't loaded counts as never displayed; an unloaded next item counts as
	 * not ready.
	 */
	fun trackLoadState(isCurrentLoaded: Boolean, isNextLoaded: Boolean) {
		if (!isCurrentLoaded) {
			swipeStats.totalNeverDisplayed++
		}

		if (!isNextLoaded) {
			swipeStats.totalNotReady++
		}
	}

	/**
	 * getDownloadRequirement lists the files that still need downloading. With none, the block
	 * runs at once. With enough storage, the download starts after the connectivity check and the
	 * block runs on completion. Without enough storage, a requirements dialog shows and the block
	 * does not run.
	 */
	fun loadMediaThenRun(mediaFiles: List<MediaFile>, block: () -> Unit) {
		Single.fromCallable { mediaStorage.getDownloadRequirement(mediaFiles) }.subscribeTracked(disposables) { verificationResult ->
			if (verificationResult.mediaFiles.isEmpty()) {
				block()
			} else if (verificationResult.hasEnoughStorage()) {
				runAfterConnectivityCheck {
					view?.showDownloadStarted(verificationResult)
					mediaStorage.download(mediaFiles).completeWhenConnected(connectivity).completableTrackedWithError(disposables, { error ->
						Completable.timer(500, TimeUnit.MILLISECONDS).completableTracked(disposables) {
							view?.showError()
							if (error is PvNoInternetConnectionException || !connectivity.isConnected())
								view?.showLoadError { loadMediaThenRun(mediaFiles, block) }
							else
								view?.addMediaFiles(mediaFiles)
						}
					}) {
						view?.showError()
						block()
					}
				}
			} else {
				view?.showDownloadRequirementDialog(verificationResult)
			}
		}
	}

	fun trackMediaViewerItems(items: List<MediaGalleryItem>) {
		// Opens the share sheet with the timer picker enabled.
		trackItemsSelected(items, true)
	}

	override fun onItemsSelected(selectedItems: List<MediaGalleryItem>) {
		view?.apply {
			setSelectedCount(selectedItems.size)
			// An empty selection shows not-all-favorite, although all() is true on an empty list.
			setSelectionAllFavorite(selectedItems.isNotEmpty() && selectedItems.all { it.mediaFile.isFavorite })
		}
	}

	/**
	 * Returns whether a timer was running, cancelling it when it was.
	 */
	fun stopSharingTimerIfRunning(): Boolean {
		return if (sharingTimer != null) {
			cancelSharingTimer()
			true
		} else {
			false
		}
	}

	fun requestMediaMove(mediaFiles: List<MediaFile>) {
		view?.run {
			hideAlbumOptions()
			showEmptyAlbum()
		}

		// The result comes back through handleActivityResult under RESULT_MOVE_TO_ALBUM.
		enabler.navigateForResult(MoveToAlbumScreen(mediaFiles), RESULT_MOVE_TO_ALBUM)
	}

	fun openAlbumShare() {
		enabler.navigateTo(AlbumSharingScreen(albumId, true))
	}

	/**
	 * In the combined stream, newCommentFlags comes from observeSharedAlbumIds and hasCommentFlags
	 * from observeSharedMembers, matching their order in combineLatest.
	 */
	fun buildAlbumState(
		queryResult: BatchedQueryResult<MediaFile>,
		albumMembers: List<AlbumMember>,
		album: Album2,
		newCommentFlags: Set<String>,
		hasCommentFlags: Set<String>,
		isAdsInitialized: Boolean
	): GalleryQueryData {
		// Client status is read once, so its two cleanup flags describe the same snapshot.
		val clientStatus = rewriteCleanupManager.currentClientStatus()
		return GalleryQueryData(
			queryResult,
			albumMembers,
			album,
			isAdsInitialized,
			rewriteCleanupManager.deviceId,
			rewriteCleanupManager.rewriteStatus(), clientStatus,
			rewriteCleanupManager.serverMigrationStatus(),
			clientStatus.isCleanupRequired(),
			clientStatus.isCleanupFinished(),
			albumMembers.size,
			newCommentFlags,
			hasCommentFlags
		)
	}

	fun openSharingDetails() {
		currentAlbum?.also {
			enabler.navigateTo(AlbumRenameScreen(it))
		}
	}

	fun openPermissionDialog() {
		// Returns without navigating while no album is known.
		enabler.navigateTo(AlbumCustomFileOrder(currentAlbum ?: return))
	}

	/**
	 * Drops repeated equal albums. LATEST keeps only the newest album when downstream is slow.
	 */
	fun observeAlbum(): Flowable<Album2> {
		return mediaRepository.observeAlbum(albumId)
			.distinctUntilChanged()
			.toFlowable(BackpressureStrategy.LATEST)
	}

	fun showMediaFileDetails(mediaFile: MediaFile) {
		view?.showMediaFileDetails(mediaFile)
	}

	/**
	 * Emits the album's files, not its members. The sort order comes from a single getAlbum read
	 * when subscribing.
	 */
	fun observeAlbumMembers(): Flowable<BatchedQueryResult<MediaFile>> {
		return mediaRepository.getAlbum(albumId)
			.flatMapObservable { mediaRepository.getAlbumFiles(albumId, it.sortOrder) }
			.toFlowable(BackpressureStrategy.LATEST)
			.let {
				// filesLoaded is checked once, at build time. Streams rebuilt after the first
				// complete load pass only complete batches, so the view isn't refilled from
				// partial data.
				if (filesLoaded)
					it.filterCompleteBatches()
				else
					it
			}
	}

	fun reportMediaFileIssue(mediaFile: MediaFile, reason: ReportReason) {
		enabler.navigateForResult(
			AlbumSharingReport(
				mediaFile.id,
				ZendeskTopic.FILE,
				mediaFile.albumId,
				reason
			),
			RESULT_REPORT_ALBUM
		)
	}

	/**
	 * Custom order keeps the filter store's order. Created-on-device uses the first-key comparator
	 * inside the tie-break wrapper. Every other order, including the default, uses the second-key
	 * pair.
	 */
	fun getSortedItems(): List<MediaGalleryItem> {
		return when (sortOrder) {
			ImportSortOrder.BY_CUSTOM_FILE_ORDER -> sortedItems.filtered()
			ImportSortOrder.BY_CREATED_ON_DEVICE -> sortedItems.filtered().sortedWith(
				TieBreakByKeyComparator<MediaGalleryItem>(
					ByFirstKeyComparator<MediaGalleryItem>()
				)
			)
			else -> sortedItems.filtered().sortedWith(TieBreakByKeyComparatorAlt<MediaGalleryItem>(BySecondKeyComparator<MediaGalleryItem>()))
		}
	}

	/**
	 * Subtracts 90 from the file's current rotation, normalizes the angle and saves it; a rotation
	 * event is tracked first.
	 */
	fun scheduleMediaExpiry(mediaFile: MediaFile) {
		analytics.trackEventSimple(AnalyticsEvents.rotateImage)
		val newRotation = (mediaFile.rotation - 90).normalizeAngle()
		mediaRepository.rotateMediaFile(mediaFile, newRotation).subscribeCompletableOnMain()
	}

	/**
	 * With ads ready, enabled and wanted, an ad row follows every cadence-th file. For example,
	 * cadence 5 with 12 files puts "ad-4" after index 4 and "ad-9" after index 9. Ad ids take the
	 * index of the file they follow.
	 */
	fun buildMediaListItems(items: List<MediaGalleryItem>, isAdsInitialized: Boolean): List<GalleryListItem> {
		if (isAdsInitialized && adsManager.isAdsEnabled && adsManager.shouldShowAd(AdType.MEDIA_VIEWER)) {
			view?.hideDialog()
			val listItems = mutableListOf<GalleryListItem>()
			val cadence = adsManager.getCadence(AdType.MEDIA_VIEWER)
			items.forEachIndexed { i, item ->
				listItems.add(FileMediaViewerItem(item))
				if (i % cadence == cadence - 1)
					listItems.add(PvAdMediaViewerItem("ad-$i"))
			}
			return listItems
		} else {
			view?.hideEmptyState()
			return items.map { FileMediaViewerItem(it) }
		}
	}

	fun handleActivityResult(requestCode: Int, resultCode: Int, data: Map<String, Any?>?): Boolean {
		if (requestCode == RESULT_MOVE_TO_ALBUM) {
			// Both a String message and an array of ids are needed; non-String entries in the
			// array are dropped.
			val message = data?.get(MESSAGE) as? String
			val ids = (data?.get(MEDIA_IDS) as? Array<*>)?.filterIsInstance<String>()
			if (message != null && ids != null) {
				whenViewAttached {
					currentAlbum?.also { album ->
						view?.showMessage(message) {
							// The message action looks up each id, skips ids that find no file,
							// and copies the rest into the current album.
							Single.fromCallable {
								ids.mapNotNull {
									mediaRepository.findMediaFile(it)
								}
							}.flatMap { mediaFiles ->
								mediaRepository.copyFilesToAlbum(mediaFiles, album)
							}.subscribeSingle {
							}
						}
					}
				}
			}
			// Returns true for this request code even when the extras are missing.
			return true
		} else if (requestCode == RESULT_REPORT_ALBUM && resultCode == RESULT_REPORT_ALBUM) {
			whenViewAttached {
				it.hideSelectionMode()
			}
			return true
		}

		return false
	}

	/**
	 * Emits an empty set while the album isn't shared; when it is shared, emits the member ids
	 * from mediaRepository. The source switches only when isShared changes.
	 */
	fun observeSharedMembers(): Flowable<Set<String>> {
		return observeAlbum()
			.map { it.isShared }
			.distinctUntilChanged()
			.flatMap {
				if (!it) {
					Flowable.just(emptySet<String>())
				} else {
					mediaRepository.observeMemberIds(albumId).toFlowable(BackpressureStrategy.LATEST)
				}
			}
	}

	/**
	 * Non-empty results show the list with ad rows and restore the action bar for lastItemId. If
	 * that item was filtered out, the bar gets null. Empty results show the empty album and the
	 * filter indicator.
	 */
	fun refreshItems() {
		view?.showFiles(getSortedItems())
		if (getSortedItems().isNotEmpty()) {
			view?.showNoSelection()
			view?.showItems(buildMediaListItems(getSortedItems(), this@AlbumGalleryPresenter.adsInitialized))
			if (lastItemId != null) {
				updateActionBar(getSortedItems().firstOrNull { it.id == lastItemId })
			}
		} else {
			view?.showEmptyAlbum()
			view?.setFiltered(sortedItems.hasFilters())
		}
	}

	/**
	 * Also closes the share sheet and leaves focus mode, undoing startSharingTimer.
	 */
	fun cancelSharingTimer() {
		sharingTimer?.dispose()
		sharingTimer = null
		view?.hideShareSheet()
		view?.setFocusMode(false)
	}

	fun deleteAlbumPrompt() {
		currentAlbum?.also {
			// The view closes with RESULT_DELETE only after the deletion completes.
			mediaRepository.deleteAlbum(it).completableTracked(disposables) {
				view?.close(RESULT_DELETE)
			}
		}
	}

	/**
	 * Runs at once if files are loaded. Otherwise the block waits for the first complete result in
	 * subscribeAlbumStreams, and a later call replaces it.
	 */
	fun runWithMediaFiles(block: (List<MediaFile>) -> Unit) {
		loadedMediaFiles?.also {
			block(it)
		} ?: run {
			pendingFilesCallback = block
		}
	}

	/**
	 * canLock needs an existing password and the FOLDER_LOCK feature. canOffline needs an album
	 * not already offline (null counts as not) and space saver enabled. Permission changes are
	 * checked only for custom order; other orders pass false.
	 */
	fun checkFeatureAccess(showFeature: LockStyle2? = null) {
		accountManifestSingle.subscribeTracked(disposables) { accountManifest ->
			val canLock = currentAlbum?.password != null
				&& accountManifest.hasFeature(PremiumFeature2.FOLDER_LOCK)

			val canOffline = currentAlbum?.isAvailableOffline != true
				&& spaceSaver.isSpaceSaverEnabled()
			val sharingEnabled = switchboard.getBooleanFlag("rewrite-sharing", false)
			(if (sortOrder == ImportSortOrder.BY_CUSTOM_FILE_ORDER) {
				mediaRepository.hasAlbumAccess(albumId)
			} else {
				Single.just(false)
			}).subscribeTracked(disposables) { hasAccess ->
				currentAlbum?.also {
					val navigable = it.type != VaultKind.DECOY
					val systemItem = it.isSystemItem()
					val shared = it.isShared
					view?.apply {
						showAlbumSettings(
							album = it,
							allowIcon = !systemItem && !shared,
							allowPermissions = !systemItem && it.isOwner,
							canLock = canLock,
							isUnhidable = navigable,
							canOffline = canOffline,
							allowSharing = (sharingEnabled && navigable && !systemItem) || it.isShared,
							canChangePermissions = hasAccess,
							showFeature = showFeature
						)
					}
				}
			}
		}
	}

	fun observeAlbumMemberships(): Flowable<List<AlbumMember>> {
		return mediaRepository.observeAlbumMembers(albumId).toFlowable(BackpressureStrategy.LATEST)
	}

	/**
	 * Emits an empty set while unshared. Otherwise it emits the ids carrying the new-comments flag
	 * for this album.
	 */
	fun observeSharedAlbumIds(): Flowable<Set<String>> {
		return observeAlbum()
			.map { it.isShared }
			.distinctUntilChanged()
			.flatMap {
				if (!it) {
					Flowable.just(emptySet<String>())
				} else {
					sharingRepository.getAlbumIds(NewCommentsSharingFlag, albumId)
						.toFlowable(BackpressureStrategy.LATEST)
				}
			}
	}

	fun resetAdapter() {
		view?.showFolders()
	}

	fun confirmAlbumLock() {
		// The album is checked before the premium gate and again inside it, since it may change
		// meanwhile.
		if (this.currentAlbum == null) return
		requirePremium(PremiumFeature2.FOLDER_LOCK) {
			val album = this.currentAlbum
			if (album != null) {
				if (album.password != null) {
					album.also {
						enabler.navigateTo(RemoveAlbumPasswordRoute(it))
					}
				} else {
					enabler.navigateTo(AlbumSetPasswordScreen(album))
				}
			}
		}
	}

	fun trackItemsSelected(items: List<MediaGalleryItem>, isMediaViewer: Boolean) {
		// Types are lowercased and collected into a sorted set, so PHOTO, VIDEO, PHOTO is sent as
		// {photo, video}.
		val types = items.map { it.mediaFile.type.toString().lowercase(Locale.ROOT) }
		analytics.dispatchEvent(AnalyticsEvents.mediaShare, mapOf(
			"types" to types.toSortedSet(),
			"count" to items.size
		))

		val shareable = items.map { it.mediaFile }
		// App lookup runs inside fromCallable; results are sorted with DescendingDateComparator
		// and cut to the first seven.
		Single.fromCallable { share.queryShareApps(share.toFileUris(shareable)).sortedWith(DescendingDateComparator<AppInfo>()).take(7) }
			.flatMap { apps ->
				accountManifestSingle.map { Pair(it, apps) }
			}.subscribeTracked(disposables) { (accountManifest, shareApps) ->
				view?.showShareSheet(
					mediaList = shareable,
					shareApps = shareApps,
					folderIconFeatureEnabled = accountManifest.hasFeature(PremiumFeature2.FOLDER_ICON) &&
						shareable.size == 1 && shareable.first().isPhoto(),
					allowTimer = shareable.any { mediaFile -> mediaFile.isPhoto() },
					showTimerPicker = isMediaViewer,
					showStopSharingButton = sharingTimer != null
				)
			}
	}

	override fun onSelectionModeChanged(isInSelectionMode: Boolean) {
		view?.setSelectionMode(isInSelectionMode)
	}

	fun onShareButtonClick() {
		currentAlbum?.let { album ->
			mediaDbReplicator.requestSync()
			if (album.isShared) {
				val isAlbumDeletable = mediaRepository.isAlbumDeletable(album)
				enabler.navigateTo(AlbumSharingScreen(album.id, isAlbumDeletable))
			} else {
				// The listener is registered before navigating so the confirm screen's result is
				// caught. Only RESULT_ENABLE_SHARING opens the sharing screen.
				enabler.addResultListener(RESULT_CHECK_AND_ENABLE_SHARING) { resultCode, data ->
					when (resultCode) {
						RESULT_ENABLE_SHARING -> {
							enabler.navigateTo(AlbumSharingScreen(album.id, true))
						}
						else -> {}
					}
				}
				enabler.navigateTo(AlbumSharingConfirmScreen("album header", albumId))
			}
			// The tooltip call runs for both shared and unshared albums.
			tooltipManager.showTooltipFor("sharing", "gallery")
		}
	}

	fun openAlbumSettings() {
		currentAlbum?.also {
			enabler.navigateTo(PvScreenAlbumCover(it))
		}
	}

	fun trackMediaBrowsed(items: List<MediaGalleryItem>) {
		trackItemsSelected(items, false)
	}

	fun onAlbumResumed() {
		// Shared albums request a sync on resume. trackAlbumOpened then logs an event and
		// navigates to the import screen.
		currentAlbum?.also {
			if (it.isShared)
				mediaDbReplicator.requestSync()
		}
		trackAlbumOpened()
	}

	/**
	 * Reacts only to the launch file. The first time, it opens comments for comment notifications
	 * if the presenter has started and the file is loaded. hideItems runs on every open of the
	 * launch file.
	 */
	fun onMediaFileOpened(mediaFileId: String) {
		launchFileId?.also {
			if (mediaFileId == it) {
				if (!mediaFileOpened) { // first time opening this
					mediaFileOpened = true
					if (notificationType == "new comment" || notificationType == "comment reply") {
						if (!commentAdded && isStarted()) {
							loadedMediaFiles?.find { it.id == mediaFileId }?.also { mediaFile ->
								openFileComment(mediaFile)
								commentAdded = true
							}
						}
					}
				}
				view?.hideItems()
			}
		}
	}

	fun requestFolderIconFeature(mediaFiles: List<MediaFile>) {
		// Behind the FOLDER_ICON premium gate, and only for exactly one photo; it sets that photo
		// as the album cover, then closes the options UI.
		requirePremium(PremiumFeature2.FOLDER_ICON) {
			if (mediaFiles.size == 1 && mediaFiles.first().isPhoto()) {
				val mediaFile = mediaFiles.first()
				val params = mapOf(
					"type" to "custom(file)",
					"source" to "album",
					"file type" to mediaFile.type,
					"mimetype" to mediaFile.getOriginalMedia()?.mimeType,
					"is shared" to currentAlbum?.isShared
				)
				analytics.dispatchEvent(AnalyticsEvents.setFolderIcon, params)

				mediaRepository.setAlbumCover(
					albumId= albumId,
					coverType = ImageDisplayMode.FILE,
					coverId = mediaFile.id
				).completableTracked(disposables) {
					view?.hideAlbumOptions()
					view?.showEmptyAlbum()
					view?.clearMedia()
				}
			}
		}
	}

	fun openFileComment(mediaFile: MediaFile) {
		// Does nothing until an album is known; ownership for the comments screen comes from the
		// album.
		currentAlbum?.id?.also { albumId ->
			currentAlbum?.also { album ->
				enabler.navigateTo(ScreenComments(mediaFile.id, albumId, album.isOwned()))
			}
		}
	}

	fun requestNotificationPermission() {
		// Navigates only when PermissionHelper.isTiramisu() holds and POST_NOTIFICATIONS isn't
		// granted.
		if (PermissionHelper.isTiramisu() &&
			permissions.checkPermissionStatus("android.permission.POST_NOTIFICATIONS").let { it != PermissionResult.GRANTED }) {
			enabler.navigateTo(BackupScreen(albumId))
		}
	}

	fun showAlbumMenu() {
		currentAlbum?.also {
			view?.showAlbumRemoved(it)
		}
	}

	fun copyMediaFiles(mediaFiles: List<MediaFile>) {
		// The count from countMatchingFiles isn't read. The event reports the list size and the
		// shared state.
		mediaRepository.countMatchingFiles(mediaFiles, mediaRepository.vaultType2).subscribeTracked(disposables) { numCopyOnWriteFiles ->
			analytics.dispatchEvent(AnalyticsEvents.moveToTrash, mapOf("count" to mediaFiles.size, "is shared" to currentAlbum?.isShared))
			view?.showEmptyAlbum()
			view?.showMediaFiles(mediaFiles)
		}
	}

	fun shareMediaFiles(mediaFiles: List<MediaFile>) {
		view?.apply {
			hideAlbumOptions()
			showEmptyAlbum()
		}
		// Only photos go on; other files are dropped and not counted in the event.
		val shareable = mediaFiles.filter { it.isPhoto() }
		enabler.navigateTo(ScreenSafeSend(shareable))

		analytics.dispatchEvent(AnalyticsEvents.expireMediaShare, mapOf(
			"types" to shareable.map { it.type.toString().lowercase(Locale.ROOT) }.toSortedSet(),
			"count" to shareable.size
		))
	}

	/**
	 * A null item turns off the owned-only icons and comment markers; icons are hidden whenever
	 * the album is shared.
	 */
	fun updateActionBar(item: MediaGalleryItem?) {
		view?.setMenuVisibility(
			showMoveOutIcon = item?.mediaFile?.isOwned ?: false,
			showMoveInIcon = true,
			showCopyIcon = item?.mediaFile?.isOwned ?: false,
			hideIcons = this@AlbumGalleryPresenter.currentAlbum?.isShared ?: false,
			hasExistingComments = item?.hasComments ?: false,
			hasNewComments = item?.hasNewComments ?: false
		)
	}

	fun shareMediaToApp(mediaFiles: List<MediaFile>, appInfo: AppInfo) {
		// Files are downloaded first if needed, then copied to a cache inside fromCallable before
		// sharing.
		loadMediaThenRun(mediaFiles) {
			Single.fromCallable { share.copyToCache(mediaFiles) }.subscribeTracked(disposables) { files ->
				view?.apply {
					hideAlbumOptions()
					showEmptyAlbum()
				}

				share.shareAlbumToApp(albumId, files, appInfo)
			}
		}
	}

	fun handleDeleteChoice(shouldDelete: Boolean) {
		if (shouldDelete) {
			// true clears pending items through the async call; false clears only the pending
			// list.
			importExportManager.clearPendingAsync().subscribeCompletableOnMain()
		} else {
			importExportManager.clearPendingList()
		}
	}

	fun showSharedAlbumFiles(items: List<MediaGalleryItem>) {
		view?.showAddedMedia(items.map { it.mediaFile })
	}

	fun openMediaFileDetails(mediaFile: MediaFile) {
		// The listener is registered before navigating. An import result selects the new file once
		// a view is attached.
		enabler.addResultListener(RESULT_MEDIA_EDIT) { resultCode, bundle ->
			if (resultCode == RESULT_IMPORT_MEDIA_FILE) {
				bundle?.getString("imported_media_file_id")?.also { fileId -> whenViewAttached { it.selectMediaFile(fileId) } }
			}
		}
		enabler.navigateForResult(VideoEditorScreen(mediaFile), RESULT_MEDIA_EDIT)
	}

	fun exportMediaFiles(mediaFiles: List<MediaFile>) {
		loadMediaThenRun(mediaFiles) {
			Single.fromCallable { share.copyToCache(mediaFiles) }.subscribeTracked(disposables) { files ->
				view?.apply {
					hideAlbumOptions()
					showEmptyAlbum()
				}
				share.shareAlbum(albumId, files)
			}
		}
	}

	fun addFilesToAlbum(mediaFiles: List<MediaFile>) {
		// Downloads first if needed. The "album name" parameter carries albumId.
		loadMediaThenRun(mediaFiles) {
			view?.apply {
				hideAlbumOptions()
				showEmptyAlbum()
				showPendingMedia(mediaFiles)
			}
			analytics.trackEvent(
				AnalyticsEvents.unhide,
				"album name" to albumId,
				"select count" to mediaFiles.size,
				"from" to "gallery"
			)
		}
	}

	fun onStopSharing() {
		cancelSharingTimer()
	}

	fun setSortOrder(sortOrder: ImportSortOrder) {
		// Custom order needs album access; without it, the custom order screen opens and nothing
		// is saved.
		if (sortOrder == ImportSortOrder.BY_CUSTOM_FILE_ORDER) {
			mediaRepository.hasAlbumAccess(albumId)
				.subscribeTracked(disposables) { hasAccess ->
					if (hasAccess) {
						// refreshItems runs before the save, using the sortOrder field. The field
						// changes only when the saved album comes back through observeAlbums,
						// which also rebuilds the streams.
						refreshItems()
						mediaRepository.setSortOrder(albumId, sortOrder).completableTracked(disposables) {}
					} else {
						currentAlbum?.also { album ->
							enabler.navigateTo(AlbumCustomFileOrder(album))
						}
					}
				}
		} else {
			refreshItems()
			mediaRepository.setSortOrder(albumId, sortOrder).completableTracked(disposables) {}
		}
	}

	fun trackMediaAction(items: List<MediaGalleryItem>, from: String) {
		// Favorites all items when any one isn't a favorite, and unfavorites all only when every
		// item already is. For example, two favorites and one non-favorite leave all three
		// favorited.
		val selectAll = items.any { !it.mediaFile.isFavorite }
		mediaRepository.setFavorite(items.map { it.mediaFile }, selectAll).subscribeCompletableOnMain()
		view?.setSelectionAllFavorite(selectAll)
		val params = mapOf(
			"media types" to items.map {
				// Plain photos are reported as "other"; ownership is reported as "true", "mixed"
				// or "false".
				if (it.mediaFile.type == MediaType3.PHOTO && it.mediaFile.isPlainPhoto) "other" else it.mediaFile.type.toString().lowercase(Locale.ROOT) }.toSortedSet(),
			"count" to items.size,
			"is owned" to when {
				items.all { it.mediaFile.isOwned } -> "true"
				items.any { it.mediaFile.isOwned } -> "mixed"
				else -> "false"
			},
			"from" to from
		)
		if (selectAll) {
			analytics.dispatchEvent(AnalyticsEvents.mediaFavorite, params)
		} else {
			analytics.dispatchEvent(AnalyticsEvents.mediaUnfavorite, params)
		}
	}

	fun toggleSpaceSaver(isChecked: Boolean) {
		// Behind the SPACE_SAVER premium gate. Turning it on clears the album's exclusion; turning
		// it off sets the exclusion only after a storage check.
		requirePremium(PremiumFeature2.SPACE_SAVER) {
			if (isChecked) {
				accountManifestSingle.subscribeTracked(disposables) { accountManifest ->
					val isPrivateModeOn = accountManifest.settingsRecord.isSyncEnabled
					val isSpaceSaverOn = spaceSaver.isSpaceSaverEnabled()
					// A dialog is needed when sync or space saver is off; confirming it turns on
					// whichever was off.
					val needsDialog = !isPrivateModeOn || !isSpaceSaverOn
					if (needsDialog) {
						view?.showSpaceSaverDialog(isSpaceSaverOn, isPrivateModeOn) {
							if (!isSpaceSaverOn) {
								spaceSaver.applySpaceSaverSetting(true)
							}
							if (!isPrivateModeOn) {
								// The sync setting is written under the manifest lock inside a
								// transaction, which is always ended in finally.
								synchronized(accountManifest.lock()) {
									accountManifest.beginTransaction(true, 10004)
									try {
										accountManifest.settingsRecord.isSyncEnabled = true
										analytics.trackEventSimple(AnalyticsEvents.settingsPrivateCloudOn)
									} finally {
										accountManifest.endTransaction(null)
									}
								}
							}
							spaceSaver.setAlbumExcluded(albumId, false)
								.completableTracked(disposables) {
									view?.setFavoriteChecked(true)
								}
						}
					} else {
						spaceSaver.setAlbumExcluded(albumId, false)
							.completableTracked(disposables) {
								view?.setFavoriteChecked(true)
							}
					}
				}
			} else {
				// Progress stays on until loaded files exist and their download requirement has
				// been computed.
				view?.setInProgress(true)
				runWithMediaFiles { mediaFiles ->
					Single.fromCallable { mediaStorage.getDownloadRequirement(mediaFiles) }.subscribeTracked(disposables) { verificationResult ->
						view?.setInProgress(false)
						view?.checkSpaceThen(verificationResult.requiredStorage) {
							// With enough storage, the album is excluded and the toggle turns off;
							// otherwise the requirements dialog shows and the toggle stays on.
							if (verificationResult.hasEnoughStorage()) {
								spaceSaver.setAlbumExcluded(albumId, true)
									.completableTracked(disposables) {
										view?.setFavoriteChecked(false)
									}
							} else {
								view?.showDownloadRequirementDialog(verificationResult)
							}
						}
					}
				}
			}
		}
	}

	@SuppressLint("CheckResult")
	fun reportLoadStats(result: GalleryQueryData) {
		if (statsReported) return
		with(result.queryResult) {
			val mediaFiles = items
			if (type == CompletionState.PARTIAL) {
				EventTimer.endTrack("GALLERY_INITIAL_FILES_LOAD")
				return // To next update
			}

			EventTimer.endTrack("GALLERY_FILES_LOAD")
			val photoCount = mediaFiles.count { it.type.isPhoto() }
			val videoCount = mediaFiles.count { it.type.isVideo() }
			// Documents are everything that isn't a photo or video. For example, 10 files with 6
			// photos and 3 videos give 1 document and a total of 10.
			val documentCount = mediaFiles.size - photoCount - videoCount
			val params = mutableMapOf<String, Any?>(
				"total count" to photoCount + videoCount + documentCount,
				"photo count" to photoCount,
				"video count" to videoCount,
				"document count" to documentCount,
				"album id" to albumId,
				"device id" to result.deviceId,
				"rewrite status" to result.rewriteStatus.toLowerCaseName(),
				"rewrite status value" to result.rewriteStatus.value,
				"rewrite client status" to result.clientMigrationStatus.toLowerCaseName(),
				"rewrite client status value" to result.clientMigrationStatus.value,
				"rewrite server status" to result.serverMigrationStatus.toLowerCaseName(),
				"rewrite server status value" to result.serverMigrationStatus.value,
				"rewrite cleanup required" to result.isCleanupRequired,
				"rewrite cleanup finished" to result.isCleanupFinished,
				"is in rewrite" to true,
				"rewrite boot flag set" to this@AlbumGalleryPresenter.isBootFlagSet,
				"rewrite boot flag" to this@AlbumGalleryPresenter.bootFlagValue,
				"is album locked" to this@AlbumGalleryPresenter.isAlbumLocked,
				"shared album member count" to result.sharedMemberCount,
				"sort" to when (this@AlbumGalleryPresenter.currentAlbum?.sortOrder) {
					ImportSortOrder.BY_CUSTOM_FILE_ORDER -> "custom"
					ImportSortOrder.BY_CREATED_ON_DEVICE -> "date created"
					else -> "date added"
				},
				"collaboration" to this@AlbumGalleryPresenter.currentAlbum?.collaborationMode.openLabel(),
				"chat" to this@AlbumGalleryPresenter.currentAlbum?.chatMode.enabledLabel()
			).apply {
				currentAlbum?.also {
					put("is shared", it.isShared)
				}
				EventTimer.apply {
					getDuration("GALLERY_INITIAL_FILES_LOAD")?.also {
						put("initial load time ms", it.toLong())
					} ?: getDuration("GALLERY_FILES_LOAD")?.also {
						put("initial load time ms", it.toLong())
					}

					getDuration("GALLERY_FILES_LOAD")?.also {
						put("total load time ms", it.toLong())
					}
				}
			}
			// Presenter might not be started yet
			if (isStarted())
				analytics.dispatchEvent(AnalyticsEvents.viewGallery, params)
			else
				pendingAnalytics = params
			statsReported = true
		}
	}

	fun trackEmptyGallery() {
		// Clearing the filters makes the store emit, which triggers refreshItems through
		// attachView's subscription.
		sortedItems.clearFilters()
		analytics.dispatchEvent(AnalyticsEvents.mediaFilterReset, mapOf(
			"from" to "gallery empty",
			"is shared" to currentAlbum?.isShared
		))
	}

	fun openMediaFilter() {
		currentAlbum?.also { album ->
			val extraFilters = mutableListOf<LibraryFilter>()
			// Extra filters: not backed up for non-decoy albums, plus owned and has comments for
			// shared ones.
			if (album.type != VaultKind.DECOY) {
				extraFilters.add(LibraryFilter.NOT_BACKED_UP)
			}
			if (album.isShared) {
				extraFilters.add(LibraryFilter.OWNED)
				extraFilters.add(LibraryFilter.HAS_COMMENTS)
			}
			val filterGroups = listOf(
				listOf(
					LibraryFilter.FAVORITES,
					LibraryFilter.PHOTOS,
					LibraryFilter.VIDEOS,
					LibraryFilter.GIFS,
					LibraryFilter.PDFS,
					LibraryFilter.OTHER
				),
				extraFilters
			)
			val filterEvents = FilterAnalytics(
				AnalyticsEvents.mediaFilterReset,
				AnalyticsEvents.mediaFilterApply,
				AnalyticsEvents.mediaFilterSelect,
				mapOf("is shared" to album.isShared)
			)
			// The store itself is passed, so filters chosen on that screen apply directly to this
			// presenter's items.
			enabler.navigateTo(PvScreenAlbumFilters(album, sortedItems, filterGroups, filterEvents))
			analytics.dispatchEvent(AnalyticsEvents.mediaFilterOpen, mapOf("is shared" to album.isShared))
		}
	}

	fun setItems(value: List<MediaGalleryItem>) {
		// The store then emits and attachView's subscription redraws; subscribeAlbumStreams also
		// calls refreshItems right after this.
		sortedItems.setData(value)
	}

	// Rebuilds the combined album stream, dropping any previous subscription
	fun subscribeAlbumStreams() {
		albumSubscription?.also {
			it.dispose()
			disposables.delete(it)
		}
		val adsReady = adsManager.observeAdsInitialized().toFlowable()
		// combineLatest emits only after each of the six sources has emitted at least once, then
		// again on any change.
		albumSubscription = Flowables.combineLatest(
			observeAlbumMembers(),
			observeAlbumMemberships(),
			observeAlbum(),
			observeSharedAlbumIds(),
			observeSharedMembers(),
			adsReady
		) { queryResult, albumMembers, album, newCommentFlags, hasCommentFlags, isAdsInitialized ->
			buildAlbumState(queryResult, albumMembers, album, newCommentFlags, hasCommentFlags, isAdsInitialized)
		}.subscribeTracked(disposables) { result ->
			reportLoadStats(result)
			// On a complete result, the files are stored, a waiting callback runs once and is
			// cleared, and filesLoaded is set.
			val isComplete = result.queryResult.type == CompletionState.COMPLETE
			if (isComplete) {
				loadedMediaFiles = result.queryResult.items
				pendingFilesCallback?.invoke(result.queryResult.items)
				pendingFilesCallback = null
				filesLoaded = true
			}
			adsInitialized = result.isAdsInitialized
			setItems(result.queryResult.items.map { mediaFile ->
				MediaGalleryItem(
					mediaFile,
					result.albumMembers.firstOrNull { mediaFile.ownerId == it.ownerId },
					result.album.canJoin(),
					result.newCommentFlags.contains(mediaFile.id),
					result.hasCommentFlags.contains(mediaFile.id)
				)
			})
			refreshItems()
			if (isComplete) {
				// Selects the launch file only until it has been opened once.
				view?.hideItems()
				if (launchFileId != null && !mediaFileOpened) {
					view?.selectMediaFile(launchFileId)
				}
			}
		}
	}

	private fun trackAlbumOpened() {
		// Logs an import start for this gallery, then navigates to the import screen for this
		// album.
		analytics.trackEvent(
			AnalyticsEvents.startImport,
			"source" to "redesign",
			"from" to "Gallery",
			"is shared" to currentAlbum?.isShared
		)
		enabler.navigateTo(ImportScreenArgs(albumId))
	}

	companion object {
		/**
		 * Request and result codes matched by handleActivityResult and the listeners; MESSAGE and
		 * MEDIA_IDS are the keys read from move results.
		 */
		const val RESULT_MEDIA_EDIT = 1023
		const val RESULT_IMPORT_MEDIA_FILE = 1024

		const val RESULT_PASSWORD = 1002
		const val RESULT_DELETE = 1001

		const val RESULT_MOVE_TO_ALBUM = 1002
		const val RESULT_REPORT_ALBUM = 1015

		const val RESULT_CHECK_AND_ENABLE_SHARING = 1012
		const val RESULT_ENABLE_SHARING =  1011

		const val MESSAGE = "MESSAGE"
		const val MEDIA_IDS = "MEDIA_IDS"

	}

	/**
	 * Filter store with identity mapping. It holds the items and active filters, and its subject
	 * drives refreshItems.
	 */
	private val sortedItems = LibraryFilter.createFilter<MediaGalleryItem> {
		it
	}

	/**
	 * Starts at the default order; the first album emission with a different order replaces it and
	 * rebuilds the streams.
	 */
	private var sortOrder = ImportSortOrder.defaultOrder()
}
