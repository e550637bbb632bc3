/*
 * Drives the screen for one album's media, or a shared vault's media, through a SelectionView.
 * startObserving loads the album on a worker thread through queryAlbumData. onAlbumDataLoaded then
 * binds the result, sends the gallery analytics event once and subscribes to media changes. Each
 * change schedules a debounced rebind through refreshAlbumDelayed and bindAlbum. Selection runs
 * through an ActionMode whose callback is the inner ActionCallback, and the bulk actions act only
 * while it is open. Import and export progress, ads and sharing events feed the same view, and
 * every subscription goes into the inherited disposables.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageButton
import androidx.annotation.WorkerThread
import com.galtetor.app.App
import com.galtetor.app.base.widget.FloatingActionMenu
import com.galtetor.app.camera.CameraActivity
import com.galtetor.app.imports.ImportActivity
import com.galtetor.app.media.albumsettings.AlbumSettingsActivity
import com.galtetor.app.migration.rewrite.RewriteMigrationManager
import com.galtetor.app.service.ImportExportService
import com.galtetor.app.sharing.invite.VaultInviteActivity
import com.galtetor.app.sharing.settings.VaultSettingsActivity
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The defaults pull collaborators from the App singletons, so callers usually pass only albumId
 * and manifestId. trashPreferences is built with a flag that is true only for the FAKE manifest.
 * The boot flag values are captured once here and reported as they were at construction.
 */
class AlbumPresenter constructor(
    val albumId: String,
    val manifestId: String,
    val statusObservable: Flowable<ImportExportQueue.QueueStatus> = ImportExportService.getStatusFlowable(),
    val accountManifest: Single<AccountManager2> = App.accountStore.accountManifests.manifest(),
    val quotaWatcher: ManifestRepository = App.session.manifestSource,
    val trashPreferences: TrashPreferences = TrashPreferences(ManifestId.find(manifestId) == ManifestId.FAKE),
    val analytics: AnalyticsDispatcher = App.appConfig,
    val scopedStorageMigrationManager: ScopedStorageMigrationManager = App.session.scopedStorageMigrationManager,
    val rewriteMigrationManager: RewriteMigrationManager = App.session.rewriteMigrationController,
    val adsManager: AdsManager = App.accountStore.adsManager,
    isChangingConfiguration: Boolean = false,
    isBootFlagSet: Boolean = App.instance.rewriteManager.hasRewriteFlag(),
    bootFlagValue: Boolean = App.instance.rewriteManager.shouldUseRewrite("GalleryPresenter"),
    storagePermissionState: StoragePermissionState = App.accountStore.storagePermission()
) : BasePresenter<SelectionView>(), AlbumSelectionListener {
    /**
     * Null until onAlbumDataLoaded finds the album. While it is null, toggleViewType,
     * confirmDelete and onStopState do nothing for a non-vault album.
     */
    var album: Album? = null
    /**
     * Set while selection mode is open and cleared in ActionCallback.onDestroyActionMode. The
     * selection actions check it before running.
     */
    var actionMode: ActionMode? = null
    var sharedAlbum: SharedVaultUser? = null
    /**
     * Handle of the timer that refreshAlbumDelayed last scheduled, kept so the next call can
     * cancel it.
     */
    var pendingUpdate: Disposable? = null
    /**
     * Holds the gallery event when the view was already gone at dispatch time; detachView sends it
     * later.
     */
    var pendingAnalytics: Map<String, Any?>? = null
    val rewriteBootFlagSet = isBootFlagSet
    val rewriteBootFlag = bootFlagValue
    val storagePermissionState = storagePermissionState

    val manifestSingle = App.session.mediaManifests.getManifestById(manifestId)
    /**
     * A vault needs a brand with shared albums and a manifest other than the install's own
     * (primary and decoy) ones.
     */
    val isVault = AppBrand.brand.hasSharedAlbums() && !ManifestId.contains(manifestId)

    /**
     * Sorted usernames the vault is shared with. onVaultShareChanged then adds and removes entries
     * in place, and updateSharedVaultLabel renders the list.
     */
    var sharedVaultIds: MutableList<String> = ArrayList()

    /**
     * Starting as true after a configuration change stops the recreated presenter from reporting
     * the gallery view twice. onStopState sets it back to false.
     */
    var analyticsSent = isChangingConfiguration

    /**
     * The FAKE manifest keeps its deleted items in the secondary trash folder, and every other
     * manifest uses the regular one.
     */
    val trashId = if (manifestId == ManifestId.FAKE.id) {
        FolderType.SECONDARY_TRASH.id
    } else {
        FolderType.TRASH.id
    }

    val actionCallback: ActionMode.Callback = ActionCallback()

    /**
     * For a non-empty album it shows the trash container only when the album is the regular trash.
     * It shows the upgrade action only when canEmptyTrash holds.
     */
    private fun setEmptyStateVisible(empty: Boolean) {
        if (empty) {
            view?.showTrashContainer(false)
            view?.setEmptyViewVisible(true)
        } else {
            if (albumId == FolderType.TRASH.id) {
                view?.showTrashContainer(true)
            }
            if (canEmptyTrash()) {
                view?.showUpgradePhotoAction()
            }
            view?.setEmptyViewVisible(false)
        }
    }

    /**
     * Selecting opens the action mode only when none is open, and invalidate makes the callback
     * prepare its title and buttons right away. Any other id throws.
     */
    fun onMenuItemSelected(item: MenuItem) {
        when (item.itemId) {
            ViewIds.toggleViewType -> toggleViewType()
            ViewIds.select -> if (actionMode == null) {
                val mode = view?.startActionMode(actionCallback)
                actionMode = mode
                mode?.invalidate()
            }
            ViewIds.settings -> view?.startActivity { settingsIntent(this) }
            ViewIds.invite -> view?.startActivity { vaultInviteIntent(this) }
            else -> throw IllegalArgumentException("unknown menu id")
        }
    }

    /**
     * Call this after the view is attached, because it returns early without a view. Any selection
     * left from before is finished first.
     */
    @SuppressLint("CheckResult")
    fun startObserving() {
        actionMode?.finish()
        val view = view ?: return
        // In the trash, it offers the upgrade when the account lacks the trash feature; otherwise
        // it records the current time in the trash preferences.
        if (canEmptyTrash()) {
            view.showUpgradePhotoAction()
        } else if (albumId == FolderType.TRASH.id) {
            trashPreferences.firstMoveToTrashTime = System.currentTimeMillis()
        }
        // The sharing invite and the FAB menu are hidden for non-vault albums. For a vault, later
        // data decides them.
        if (!isVault) {
            view.setSharingInviteVisible(false)
            view.setFabMenuEnabled(false)
            if (albumId == FolderType.TRASH.id) {
                view.hideUpgradeAction()
            }
        }
        // Loading the manifest and querying the album happen off the main thread, and the result
        // reaches onAlbumDataLoaded.
        manifestSingle.toObservable()
            .map(this::queryAlbumData)
            .subscribeObservableNextTracked(disposables) { onAlbumDataLoaded(view, it) }

        // Queue status is observed on a worker and delivered on the main thread, because
        // applyImportStatus touches views.
        statusObservable
            .subscribeOn(SchedulerProvider.worker())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy { applyImportStatus(it) }
            .let(disposables::add)

        // The banner is shown only once ad initialisation has completed and the manager allows
        // this ad type.
        adsManager.initializeAds().subscribeCompletableTracked(disposables) {
            if (adsManager.shouldShowAd(AdType.ALBUMS_BANNER)) {
                view.showBanner(AdType.ALBUMS_BANNER)
            }
        }
    }

    /**
     * Loads the album from the manifest together with its media items and the [WeekStatsMapper.VaultStats]
     * of the current and the previous week. Returns an empty [Optional] if the album does not exist.
     */
    @WorkerThread
    fun queryAlbumData(mediaManifest: MediaManifest): Optional<GalleryData> {
        // A missing album gives an empty Optional, and onAlbumDataLoaded then closes the view.
        val album = Album.findAlbum(mediaManifest, albumId) ?: return Optional.empty()
        // Each non-empty media list gives its first element. The items are sorted by their natural
        // order, the same order that insertMediaSorted relies on.
        val mediaItems = album.observeMediaLists()
            .filter { it.isNotEmpty() }
            .map { it.first() as MediaItem }
            .toSortedList().blockingGet() ?: emptyList()

        // Blocks on the account manifest, so this must stay off the main thread, as the
        // WorkerThread annotation says.
        val account = accountManifest.blockingGet()

        val deviceId = account.unsyncedRecord.deviceId
        val ownUserId = account.unsyncedRecord.trackingId

        // Viewed statistics only matter for vaults. Other albums get empty stats so that
        // GalleryData always has values.
        val currentWeekVaultStats = if (isVault) {
            ViewedStatsTracker.collectStats(mediaManifest, ownUserId)
        } else {
            ViewedStatsTracker.Stats.empty()
        }
        val prevWeekVaultStats = if (isVault) {
            ViewedStatsTracker.getStats(mediaManifest, ownUserId)
        } else {
            ViewedStatsTracker.Stats.empty()
        }
        // These storage and migration states are read here only to feed the analytics event built
        // in onAlbumDataLoaded.
        val scopedStorageEnforced = scopedStorageMigrationManager.getMigrationState().isMigrated
        val scopedMigrationState = scopedStorageMigrationManager.getMigrationState()
        val switchboardOverride = App.isSwitchboardOverridden
        val isStoragePermissionRestricted = storagePermissionState.isAccountRestricted()
        val manageExternalRequired = ScopedStorageReporter.isManageStorageRequired()
        val externalStorageManager = ScopedStorageReporter.isStorageManagerGranted()
        val recoveryState = ScopedStorageReporter.getStorageAccessState()

        val rewriteStatus = rewriteMigrationManager.migrationState
        val rewriteClientState = rewriteMigrationManager.clientState
        val rewriteServerState = rewriteMigrationManager.serverState

        val cleanupRequired = rewriteClientState.isCleanupRequired()
        val cleanupFinished = rewriteClientState.isCleanupFinished()

        // Counts sharing users and comments by blocking on the manifest's record stream. Both
        // counts are reported only for vaults.
        val sharingUserCount = mediaManifest.recordsObservable.ofType(SharedVaultUser::class.java).count().blockingGet()
        val commentCount = mediaManifest.recordsObservable.ofType(CommentedItem::class.java).count().blockingGet()
        return Optional.of(
            GalleryData(
                mediaManifest,
                scopedMigrationState,
                scopedStorageEnforced,
                switchboardOverride,
                isStoragePermissionRestricted,
                manageExternalRequired,
                externalStorageManager,
                recoveryState,
                rewriteStatus,
                rewriteClientState,
                rewriteServerState,
                cleanupRequired,
                cleanupFinished,
                album,
                mediaItems,
                ownUserId,
                deviceId,
                currentWeekVaultStats,
                prevWeekVaultStats,
                sharingUserCount,
                commentCount
            )
        )
    }

    /**
     * Binds the loaded [GalleryData] to the [SelectionView], dispatches the gallery analytics event once
     * and subscribes to changes of the album's media.
     */
    private fun onAlbumDataLoaded(view: SelectionView, galleryData: Optional<GalleryData>) {
        // An empty Optional means the album no longer exists, so the screen finishes instead of
        // binding.
        val data = galleryData.value
        if (data == null) {
            view.finish()
        } else {
            album = data.album
            val albumVal = data.album
            val manifest = data.mediaManifest
            val userId = data.trackingId
            if (isVault) {
                // In a vault, the display mode comes from the current user's sharing record,
                // looked up by tracking id. A missing record leaves the mode unchanged.
                sharedAlbum = manifest.getRecord(userId) as SharedVaultUser?
                sharedAlbum?.let { view.setViewMode(it.displayType) }
            } else {
                view.setViewMode(albumVal.displayType)
            }
            val albumData = data.mediaList
            // The empty state is set before the data so the empty view never shows over loaded
            // items.
            albumData.let {
                setEmptyStateVisible(it.isEmpty())
                view.setData(it)
            }
            // Builds the event once per start. The values describe storage access and rewrite
            // migration state, with each enum reported through analyticsName.
            if (!analyticsSent) {
                val event = hashMapOf<String, Any?>(
                    "total count" to albumVal.totalCount,
                    "photo count" to albumVal.imageCount,
                    "video count" to albumVal.videoCount,
                    "document count" to albumVal.otherCount,
                    "album id" to albumVal.folderId,
                    "scoped migration state" to analyticsName(data.scopedStorageMigrationState),
                    "is using internal storage" to data.isUsingInternalStorage,
                    "is scoped storage enforced" to data.isScopedStorageEnforced,
                    "is storage permission granted" to data.isStoragePermissionGranted,
                    "is manage external storage required" to data.isManageExternalRequired,
                    "is storage manager" to data.isManageExternalGranted,
                    "scoped storage recovery state" to analyticsName(data.scopedStorageRecoveryState),
                    "device id" to data.deviceId,
                    "rewrite status" to analyticsName(data.rewriteStatus),
                    "rewrite status value" to data.rewriteStatus.value,
                    "rewrite client status" to analyticsName(data.clientMigrationStatus),
                    "rewrite client status value" to data.clientMigrationStatus.value,
                    "rewrite server status" to analyticsName(data.serverMigrationStatus),
                    "rewrite server status value" to data.serverMigrationStatus.value,
                    "rewrite cleanup required" to data.isCleanupRequired,
                    "rewrite cleanup finished" to data.isCleanupFinished,
                    "is in rewrite" to false,
                    "rewrite boot flag set" to rewriteBootFlagSet,
                    "rewrite boot flag" to rewriteBootFlag
                )
                // An album with a special folder type adds its key to the event. A trash album
                // also shows its trash container here.
                albumVal.folderType?.let {
                    event["special_type"] = it.key
                    if (it == FolderType.TRASH || it == FolderType.SECONDARY_TRASH) {
                        view.showTrashContainer(true)
                    }
                }
                if (isVault) {
                    event.put("sharing user count", data.sharingUserCount)
                    event.put("vault id", manifestId)
                    event.put("comment count", data.sharingCommentCount)
                    // The view passed in was captured when loading started and may since have been
                    // detached. In that case the event is parked and detachView sends it.
                    if (this.view != null) {
                        App.appConfig.dispatchEvent(AnalyticsEvents.sharingGalleryView, event)
                    } else {
                        pendingAnalytics = event
                    }
                } else {
                    if (this.view != null) {
                        App.appConfig.dispatchEvent(AnalyticsEvents.viewGallery, event)
                    } else {
                        pendingAnalytics = event
                    }
                }
                analyticsSent = true
            }

            if (isVault) {
                val sharingStats = data.sharingStats
                // The invite is offered only when nobody is shared yet and the album belongs to
                // the current user.
                view.setSharingInviteVisible(sharingStats.usernames.isEmpty() && albumVal.storageKey == userId)
                // The names are copied and sorted before they are stored, so later share events
                // edit the presenter's own list.
                val usernames = sharingStats.usernames.toMutableList()
                usernames.sort()
                sharedVaultIds = usernames

                val stats = data.sharingChanges
                // The viewed statistics are shown before setLastViewed updates the mark.
                if (!stats.isEmpty()) {
                    view.showViewedStats(stats)
                }

                ViewedStatsTracker.setLastViewed(manifest.manifestId)

                // The progress value is truncated to an Int. Zero or less enables the FAB menu,
                // and any positive value disables it.
                quotaWatcher.observeProgress(manifestId)
                    .subscribeTracked(disposables) { updateEmptyState(view, it.toInt()) }
            }

            // The first rebind goes through the same debounce as every later change, so a change
            // arriving within 200 ms merges with it.
            refreshAlbumDelayed(albumVal)
            // Each new file id is resolved to its record's first blob. listOfNotNull drops ids
            // without a record, and ofType keeps only media items.
            albumVal.newMediaObservable
                .concatMapIterable { listOfNotNull(getChangedFileAlbum(manifest, it)) }
                .ofType(MediaItem::class.java)
                .subscribeTracked(disposables) { insertMediaSorted(view, albumVal, this, it) }

            albumVal.titleObservable
                .subscribeTracked(disposables) { removeMediaById(view, albumVal, this@AlbumPresenter, it) }

            albumVal.coverChangeObservable
                .subscribeTracked(disposables) { removeMediaItem(view, this, albumVal, it) }

            if (isVault) {
                manifest.observeActiveEvents()
                    .subscribeTracked(disposables) { onVaultShareChanged(it) }
            }

            // The owner of a vault album has selection mode hidden once loading is done.
            if (isVault && userId == albumVal.storageKey) {
                view.hideSelectionMode()
            }
        }
    }

    private fun updateEmptyState(view: SelectionView, itemCount: Int) {
        view.setFabMenuEnabled(itemCount <= 0)
    }

    /**
     * Returns null when the manifest has no record for the id; the cast also allows a null record.
     */
    private fun getChangedFileAlbum(mediaManifest: MediaManifest, fileId: String) =
        (mediaManifest.getRecord(fileId) as AlbumRecord?)?.firstBlobInfo

    /**
     * Finds the first existing item that sorts at or after the new one. With data [2, 5, 9] and a
     * new item 6, the index is 2 and 6 goes before 9. When nothing sorts after the new item, the
     * index is -1 and it is appended.
     */
    private fun insertMediaSorted(view: SelectionView, album: Album, media: AlbumPresenter, mediaItem: MediaItem) {
        val index = view.getData().indexOfFirst {
            // This return leaves insertMediaSorted itself, because indexOfFirst is inline, so an
            // item already shown is never inserted twice and the album is not changed.
            if (it == mediaItem) {
                return
            }
            mediaItem <= it
        }
        val insertIndex = if (index < 0) {
            view.getData().size
        } else {
            index
        }
        view.insertItem(insertIndex, mediaItem)
        album.addMedia(mediaItem)
        media.refreshAlbumDelayed(album)
    }

    /**
     * An unknown id changes nothing. Otherwise the removed view item is also taken out of the
     * album before a rebind is scheduled.
     */
    private fun removeMediaById(view: SelectionView, album: Album, media: AlbumPresenter, id: String) {
        val index = view.getData().indexOfFirst { it.id == id }
        if (index >= 0) {
            val item = view.removeItem(index)
            album.removeMedia(item)
            media.refreshAlbumDelayed(album)
        }
    }

    /**
     * Selects the matching item in the view and schedules a rebind; an item not shown is ignored.
     */
    private fun removeMediaItem(view: SelectionView, media: AlbumPresenter, album: Album, mediaItem: MediaItem) {
        val index = view.getData().indexOf(mediaItem)
        if (index >= 0) {
            view.selectItemAt(index)
            media.refreshAlbumDelayed(album)
        }
    }

    /**
     * Adding does not re-sort or check for duplicates, so new names appear at the end of the
     * label.
     */
    private fun onVaultShareChanged(user: SharedVaultUser) {
        if (user.isActive) {
            sharedVaultIds.add(user.username)
        } else {
            sharedVaultIds.remove(user.username)
        }
        updateSharedVaultLabel()
    }

    private fun applyImportStatus(status: ImportExportQueue.QueueStatus) {
        val view = view ?: return
        // The adapter's active state is read before it takes the new status, so the two states can
        // be compared.
        val adapter = view.progressAdapter()
        val active = adapter.isActive

        adapter.onStatus(status)
        // No ad follows when no other items are queued and the view reports a successful
        // connection.
        if (status.otherCount == 0 && this.view?.importExportConnection() == ImportExportService.DeleteResult.SUCCESS) {
            return
        }

        // True only on the status that switches the adapter from inactive to active while ads are
        // enabled. The video ad takes precedence over the interstitial.
        val isFinished = adsManager.isAdsEnabled() && !active && adapter.isActive
        if (isFinished && adsManager.shouldShowAd(AdType.IMPORT_EXPORT_VIDEO)) {
            this.view?.showInterstitial(AdType.IMPORT_EXPORT_VIDEO)
        } else if (isFinished && adsManager.shouldShowAd(AdType.IMPORT_EXPORT_INTERSTITIAL)) {
            this.view?.showInterstitial(AdType.IMPORT_EXPORT_INTERSTITIAL)
        }
    }

    /**
     * Blocks until the first progress value arrives. It returns 0 if the stream completes empty.
     */
    fun getProgress(): Int {
        return quotaWatcher.observeProgress(manifestId).blockingFirst(0)
    }

    fun refreshAlbumDelayed(album: Album?) {
        // Debounce: each call cancels the timer still pending, so a burst of calls less than 200
        // ms apart ends in a single recount and bindAlbum for the last album passed in.
        pendingUpdate?.dispose()
        pendingUpdate = Observable.timer(200, TimeUnit.MILLISECONDS)
            .map { album?.recountMedia(); album }
            .subscribeObservableNextTracked(disposables) { bindAlbum(it) }
    }

    /**
     * A vault stores the mode on the user's sharing record, and other albums store it on the album
     * itself. If that object has not loaded yet, the view is given null.
     */
    fun toggleViewType() {
        val updatedView: DisplayType?
        if (isVault) {
            updatedView = sharedAlbum?.let {
                val next = resolveViewType(it.displayType)!!
                it.displayType = next
                next
            }
        } else {
            updatedView = album?.let {
                val next = resolveViewType(it.displayType)!!
                it.setDisplayType(next)
                next
            }
        }
        view?.setViewMode(updatedView)
    }

    /**
     * No mode yet counts as GRID, so the result is whatever follows GRID.
     */
    fun resolveViewType(current: DisplayType?): DisplayType? = DisplayType.next(current ?: DisplayType.GRID)

    open fun onMediaClick(media: MediaItem) {
        // Taps on pending items, or taps while selection is already open, do nothing here.
        if (ImportExportService.isPendingId(media.id) || actionMode != null) {
            return
        }
        // actionMode is assigned only after this block, so inside it the field is still null.
        // Passing true to isSelectionBlocked makes the vault ownership check apply anyway.
        actionMode = view?.startActionMode(actionCallback)?.also {
            if (!isSelectionBlocked(media, true)) {
                view?.toggleSelection(media)
            }
            it.invalidate()
        }
    }

    /**
     * Excluded items are ignored. Without an open action mode, an active selection state opens the
     * item in the viewer instead of selecting it.
     */
    open fun onMediaLongPress(media: MediaItem) {
        if (isExcluded(media)) {
            return
        }
        view?.apply {
            when {
                actionMode == null -> {
                    if (mediaActions().selectionState.isActive) {
                        openMediaViewer(
                            manifestId,
                            albumId,
                            media.id
                        )
                        return
                    }
                    actionMode = startActionMode(actionCallback)
                    toggleSelection(media)
                    actionMode!!.invalidate()
                }
                else -> {
                    // With selection open, a long press just toggles the item, and invalidate
                    // refreshes the title and buttons.
                    toggleSelection(media)
                    actionMode!!.invalidate()
                }
            }
        }
    }

    fun openCamera() {
        val view = view ?: return
        // Camera, gallery and vault imports are each tracked under the same event, told apart by
        // their source value.
        if (view.hasCamera()) {
            App.appConfig.trackEvent(
                AnalyticsEvents.albumRename,
                "source" to "camera",
                "from" to "Gallery"
            )
            this.view?.startActivity { cameraIntent(this) }
        }
    }

    fun openGalleryImport() {
        App.appConfig.trackEvent(
            AnalyticsEvents.albumRename,
            "source" to "gallery",
            "from" to "Gallery"
        )
        view?.startActivity { galleryImportIntent(this) }
    }

    fun openVaultImport() {
        App.appConfig.trackEvent(
            AnalyticsEvents.albumRename,
            "source" to "vault",
            "from" to "Gallery"
        )
        view?.startActivity { vaultImportIntent(this) }
    }

    fun openVaultInvite() {
        view?.startActivity { vaultInviteIntent(this) }
    }

    fun sendSelected() {
        view?.apply {
            val actionMode = actionMode
            if (actionMode != null) {
                // The paid-plan check blocks on the account manifest.
                mediaActions().trackMediaTypes(getSelectedItems(), !AccountPolicy.isPaidPlan(accountManifest.blockingGet()))
            }
        }
    }

    fun moveToVault(vaultId: String, albumId: String?) {
        view?.apply {
            val actionMode = actionMode
            if (actionMode != null) {
                // albumId must be non-null here, or the call throws.
                mediaActions().copyItemsToAlbum(getSelectedItems(), vaultId, albumId!!, actionMode)
            }
        }
    }

    fun shareToApp(appInfo: AppInfo3) {
        view?.apply {
            val actionMode = actionMode
            if (actionMode != null) {
                mediaActions().sendToApp(appInfo, getSelectedItems())
            }
        }
    }

    fun shareSelected() {
        view?.apply {
            val actionMode = actionMode
            if (actionMode != null) {
                mediaActions().shareItems(getSelectedItems())
            }
        }
    }

    fun exportSelected() {
        view?.apply {
            val actionMode = actionMode
            if (actionMode != null) {
                mediaActions().requireFilesThenRun(getSelectedItems(), actionMode)
            }
        }
    }

    fun moveSelected() {
        view?.apply {
            val actionMode = actionMode
            if (actionMode != null) {
                mediaActions().notifyViewItems()
            }
        }
    }

    fun deleteSelected() {
        view?.apply {
            val actionMode = actionMode
            if (actionMode != null) {
                mediaActions().showRemoveDialog(getSelectedItems(), actionMode)
            }
        }
    }

    fun restoreSelected() {
        view?.apply {
            val actionMode = actionMode
            if (actionMode != null) {
                mediaActions().showMoveDialog(getSelectedItems(), actionMode)
            }
        }
    }

    fun confirmDelete() {
        // Only the trash for this manifest can be emptied through this dialog.
        if (albumId == trashId) {
            view?.confirmDelete { dialog, _ ->
                val album = album ?: return@confirmDelete
                // The count is taken before refreshAsync, so the event reports how many items were
                // in the trash.
                val total = album.totalCount
                this.album?.refreshAsync()
                dialog.dismiss()
                App.appConfig.trackEvent(AnalyticsEvents.emptyTrash, "num" to total)
            }
        }
    }

    /**
     * Non-vault albums always return true. In a vault, the gallery hint countdown is cleared. It
     * returns false only when an over-quota notice was shown and has just been hidden.
     */
    fun onBackPressed() = if (!isVault) {
        true
    } else {
        if (SharingPrefs.getGalleryHintCountdown() > 0) {
            SharingPrefs.setGalleryHintCountdown(0)
        }
        val view = view
        if (view != null && view.isOverQuotaShown()) {
            view.setOverQuotaVisible(false)
            false
        } else {
            true
        }
    }

    fun onStopState(
        isChangingConfiguration: Boolean,
        hasFiredIntentForLocalActivity: Boolean
    ) {
        // Resetting it here means a later start reports the gallery view again, except right after
        // a configuration change, when the constructor flag keeps it true.
        analyticsSent = false
        if (isChangingConfiguration) return
        // A password-locked album closes when the app is left, unless the screen itself started
        // the next activity.
        if (album?.isLockedWithPassword == true && !hasFiredIntentForLocalActivity) {
            App.isInitialized.set(true)
            view?.finish()
        }
    }

    fun bindActionButtons(
        share: ImageButton,
        export: ImageButton,
        move: ImageButton,
        delete: ImageButton,
        fab: FloatingActionMenu
    ) {
        val view = view ?: return
        val actionsMenuProvider = view.mediaActions()
        // The selection state decides which buttons show. The FAB menu then follows the same
        // state.
        actionsMenuProvider.selectionState.applyVisibility(share, export, move, delete, fab)
        this.view?.setFabMenuEnabled(actionsMenuProvider.selectionState.isFabVisible)
    }

    /**
     * Passes false, so outside selection mode only pending imports or exports exclude an item.
     */
    fun isExcluded(media: MediaItem) = isSelectionBlocked(media, false)

    /**
     * A file can't be selected while it is pending in the [ImportExportService]. In a vault, while selecting
     * (or when [ignoreActionMode] is set), a file last modified by another user can't be selected either.
     */
    fun isSelectionBlocked(media: MediaItem, ignoreActionMode: Boolean): Boolean {
        if (!ImportExportService.isPendingId(media.id)) {
            // Example: in a vault during selection, an item whose owner is another user's id is
            // blocked. An item with a blank owner stays selectable.
            if ((actionMode != null || ignoreActionMode) && isVault) {
                val lastModifiedUser = (media as? MediaModelImpl)?.fileRecord?.owner
                if (!lastModifiedUser.isNullOrBlank() &&
                    lastModifiedUser != accountManifest.blockingGet().unsyncedRecord.trackingId
                ) {
                    return true
                }
            }
            return false
        }
        return true
    }

    private fun vaultImportIntent(context: Context): Intent =
        ImportActivity.newIntent(
            context,
            manifestId,
            albumId
        )

    private fun galleryImportIntent(context: Context): Intent =
        ImportActivity.newPubGalleryIntent(
            context,
            manifestId,
            albumId
        )

    private fun vaultInviteIntent(context: Context): Intent {
        return VaultInviteActivity.createIntent(
            context,
            manifestId
        )
    }

    private fun cameraIntent(context: Context): Intent = CameraActivity.createIntent(
        context,
        manifestId,
        albumId
    )

    /**
     * A vault opens the vault settings for the manifest, and any other album opens the album
     * settings for albumId.
     */
    private fun settingsIntent(context: Context): Intent {
        return if (isVault) {
            VaultSettingsActivity.createIntent(
                context,
                this.manifestId
            )
        } else {
            AlbumSettingsActivity.createIntent(context, this.albumId)
        }
    }

    private inner class ActionCallback : ActionMode.Callback {
        override fun onCreateActionMode(
            mode: ActionMode,
            menu: Menu
        ): Boolean {
            mode.menuInflater.inflate(
                MenuIds.selection,
                menu
            )
            // The view enters selection mode as soon as the menu is inflated. Returning true lets
            // the mode start.
            view?.showSelectionMode()
            return true
        }

        /**
         * Only select-all is handled here; other items report false and are left to other
         * handlers.
         */
        override fun onActionItemClicked(
            mode: ActionMode,
            menuItem: MenuItem
        ) = if (menuItem.itemId == ViewIds.selectAll) {
            updateSelectAllState()
            true
        } else {
            false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Clearing the field lets the next tap or menu selection open a new mode. The trash
            // album shows its container again.
            actionMode = null
            view?.resetSelection()
            view?.hideSelectionMode()
            if (albumId == FolderType.TRASH.id) {
                view?.showTrashContainer(true)
            }
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return view?.run {
                val selection = getSelectedItems()
                // The title is the localized count of selected items. With no view context the
                // title is null.
                mode.title = this@AlbumPresenter.view?.runInContext {
                    getString(ResourceIds.selectedCount, selection.size)
                }
                val hasPendingItems = selection.any { item -> item.isPaused() }
                val accountUsername = accountManifest.blockingGet().unsyncedRecord.trackingId
                // Deletable means at least one item is selected and every selected item has no
                // owner or is owned by the current user. Example: selecting three items where one
                // is owned by someone else disables all three buttons. A paused item disables only
                // the first.
                val hasDeletableFiles =
                    selection.isNotEmpty() && selection.all { key ->
                        val version = (key as? MediaModelImpl)?.fileRecord?.owner
                        version.isNullOrEmpty() || version == accountUsername
                    }
                this@AlbumPresenter.view?.setActionButtonsEnabled(
                    !hasPendingItems && hasDeletableFiles,
                    hasDeletableFiles,
                    hasDeletableFiles
                )
                true
            } ?: false
        }
    }

    fun updateSelectAllState() {
        val view = view ?: return
        val selectionModeActionMode = actionMode
        if (selectionModeActionMode != null) {
            // Compares against selectable items, not all items. Example: with 10 items, 2 of them
            // pending, and 8 selected, the tap clears the selection; with 7 selected, it selects
            // all.
            if (view.getSelectedItems().size == countNonExcluded()) {
                view.resetSelection()
            } else {
                view.selectAll()
            }
            selectionModeActionMode.invalidate()
        }
    }

    fun countNonExcluded(): Int {
        val data = view?.getData() ?: return 0
        return data.count { !isExcluded(it) }
    }

    override fun onAlbumSelected(pickedAlbum: Album) {
        val targetModifier = view ?: return
        // Moving needs both a view and an open selection; otherwise the pick is ignored.
        val actionMode = actionMode ?: return
        targetModifier.mediaActions().moveItemsToAlbum(
            targetModifier.getSelectedItems(),
            pickedAlbum.folderId,
            view?.runInContext { albumNameForContext(pickedAlbum, this) }!!,
            actionMode
        )
        // Restoring out of the trash reports how many whole days each item sat since its
        // downloaded time, which is given in seconds.
        if (trashId == albumId) {
            val sizes = mutableListOf<Int>()
            for (mediaObject in targetModifier.getSelectedItems()) {
                val toMillis = TimeUnit.SECONDS.toMillis(mediaObject.downloaded)
                val elapsed = System.currentTimeMillis() - toMillis
                sizes.add(TimeUnit.MILLISECONDS.toDays(elapsed).toInt())
            }
            // Example: days [1, 3, 10] give an average of about 4.67 and a median of 3, read at
            // index 1. For an even count such as [1, 2, 5, 9], index 2 gives 5. An empty list
            // gives 0 as the median.
            val averageSize = sizes.average()
            val median = sizes.sorted().getOrElse(sizes.size / 2) { 0 }
            analytics.trackEvent(
                AnalyticsEvents.sharedAlbumChangeUsername,
                "count" to sizes.size,
                "restore-items" to sizes.joinToString(","),
                "restore-time-average" to averageSize,
                "restore-time-median" to median
            )
        }
    }

    private fun albumNameForContext(album: Album, context: Context): String = album.getDisplayName(context)

    fun bindAlbum(album: Album?) {
        val view = view ?: return
        // With no album the header falls back to the placeholder icon and empty text. Only
        // non-vault albums show a zero type summary.
        if (album == null) {
            view.setData(emptyList())
            view.setEmptyViewVisible(true)
            view.headerIcon().setImageResource(
                DrawableIds.albumCoverPlaceholder
            )
            view.setIconTinted(false)
            if (isVault) {
                view.setHeaderText("")
                return
            }
            view.showAlbumTypeSummary(0, 0, 0)
            return
        }
        if (isVault) {
            // A vault is titled with its saved name, or with the default vault name string when
            // none is saved.
            val vaultName = SharingPrefs.getVaultName(this.manifestId)
                ?: view.runInContext { getString(ResourceIds.defaultVaultName) }
            view.showAlbumTitle(vaultName)
        } else {
            view.showAlbumTitle(view.runInContext { albumNameForContext(album, this) })
        }
        // The header icon stays tinted while the cover loads, because setLoading forwards the
        // loading flag.
        album.loadCoverImage(view.headerIcon(), disposables)
            .subscribeSingleTracked(disposables) { setLoading(view, it) }
        if (isVault) {
            updateSharedVaultLabel()
        } else {
            // Counts are passed in the order other, image, video.
            view.showAlbumTypeSummary(album.otherCount, album.imageCount, album.videoCount)
        }
        setEmptyStateVisible(album.totalCount == 0)
        album.folderType?.also {
            if (!isVault) {
                view.showTitle(it.emptyText)
            }
        }
    }

    /**
     * Names are joined with the default ", " separator. For example, ["x", "y"] fills the template
     * with "x, y".
     */
    fun updateSharedVaultLabel() {
        if (sharedVaultIds.isEmpty()) {
            view?.setHeaderText("")
        } else {
            view?.setHeaderTemplate(ResourceIds.sharedWith, sharedVaultIds.joinToString())
        }
    }

    /**
     * Holds only in the regular trash, for brands that sell premium, when the account lacks the
     * trash feature. It blocks on the account manifest.
     */
    fun canEmptyTrash(): Boolean =
        AppBrand.brand.canBuyPremium() &&
            albumId == FolderType.TRASH.id &&
            !accountManifest.blockingGet().hasFeature(AccountFeature.TRASH)

    private fun setLoading(
        view: SelectionView,
        loading: Boolean
    ) {
        view.setIconTinted(loading)
    }

    override fun detachView() {
        super.detachView()
        // Sends the event that onAlbumDataLoaded parked while the view was missing, using the
        // event name for the current kind of album, then clears it so it goes out once.
        val event = pendingAnalytics ?: return
        if (isVault) {
            App.appConfig.dispatchEvent(AnalyticsEvents.sharingGalleryView, event)
        } else {
            App.appConfig.dispatchEvent(AnalyticsEvents.viewGallery, event)
        }
        pendingAnalytics = null
    }
}

/** A state as the gallery event reports it: its name in lower case. */
private fun analyticsName(state: Enum<*>): String = state.name.lowercase(Locale.ROOT)
