/*
 * Drives the main albums screen of a vault. On attach it sets up the trash badge, the status icon
 * and the tabs. On unlock and resume it subscribes to account, manifest, sync, import/export,
 * sharing and update streams and pushes the results to the AlbumsView2, adding each subscription
 * to the inherited disposables. It also runs the NPS survey as two steps, a rating sheet and then
 * a feedback sheet, keeping their state in fields that the host reads through getters and sets
 * again with restoreNps. It picks the upsell, trash, changes screen or ad to show in a fixed
 * priority order. manifestType is fixed at construction and selects PRIMARY or FAKE behaviour
 * throughout.
 */
package unnamed

import android.content.Context
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit
import com.galtetor.app.App
import android.preference.PreferenceManager
import com.galtetor.app.debug.DebugMenus
import com.galtetor.app.help.HelpActivity
import com.galtetor.app.monetization.upsell.UpsellActivity
import com.galtetor.app.monetization.valprop.UpsellValpropActivity
import com.galtetor.app.service.ImportExportService
import com.galtetor.app.settings.main.MainSettingsActivity
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

/**
 * Most collaborators default to app-wide objects from App, so only the progress tracker, context,
 * ads manager and update manager have to be passed in. trashPreferences is built with a flag that
 * is true only when the default manifest type is FAKE.
 */
class MainAlbumsPresenter(
    private val progressAdapter: TransferProgressTracker,
    private val switchboard: SwitchboardConfigManager = App.requestConfig,
    private val accountSingle: Single<AccountManager2> = App.accountStore.accountRepository().currentAccount(),
    private val mediaManifests: ManifestRepository2 = App.session.mediaManifests(),
    private val manifestSingle: Single<MediaManifest> = App.session.mediaManifests().getDefaultManifest(),
    private val manifestType: ManifestId = App.session.mediaManifests().defaultType,
    private val premiumStatus: UpsellDowngrader = App.session.launchTracker,
    private val fileSyncManager: FileSyncManager = App.session.fileSyncManager,
    private val statusObservable: Flowable<ImportExportQueue.QueueStatus> = ImportExportService.getStatusFlowable(),
    private val manifestRepository: ManifestRepository2 = App.session.mediaManifests(),
    private val analytics: Analytics = App.appConfig,
    private val trashPreferences: TrashPreferences = TrashPreferences(manifestType == ManifestId.FAKE),
    private val spaceSaver: SpaceSaver = App.syncManager,
    private val npsManager: NpsSurveyManager = App.accountStore.npsManager(),
    private val context: Context,
    private val identityStore: IdentityStore = App.accountStore.identityStore,
    private val scopedStorageMigrationManager: ScopedStorageMigrationManager = App.session.scopedStorageMigrationManager,
    private val adsManager: AdsManager,
    private val updateManager: InAppUpdateManager
) : BasePresenter<AlbumsView2>(), Toolbar.OnMenuItemClickListener {
    // Rating picked in the NPS sheet; it is null until one is chosen and becomes null again after
    // resetNpsState.
    private var npsRating: Int? = null
    private var npsFeedback: String? = null
    // True while the feedback sheet, not the rating sheet, is the active step; restoreNps uses it
    // to decide which sheet to reopen.
    private var isOnNpsFeedback = false
    // Set once the survey is on screen so onViewUnlocked does not ask npsManager again; only
    // resetNpsState clears it.
    private var npsShown = false
    // Starts true and turns false only when the account single succeeds in onViewUnlocked, so the
    // account sync is attempted on every unlock until then; setFirstEntry can also set it
    // directly.
    private var accountLoadPending = true

    override fun attachView(view: AlbumsView2) {
        super.attachView(view)
        // Blocks the calling thread until the current account is available, then shows the status
        // icon only for a verified email.
        view.setStatusIconVisible(AccountPolicy.hasVerifiedEmail(accountSingle.blockingGet()))
        // The switchboard default of true means the badge appears when the flag has no configured
        // value.
        if (switchboard.getBooleanFlag("trash-conversion", true)) {
            view.showBadge()
        }
        view.addFirstTab()

        // The second tab exists only for the PRIMARY manifest when the brand supports shared
        // albums and sharing is switched on. The early return keeps the tabs visible in that case;
        // every other case hides them.
        if (AppBrand.get().hasSharedAlbums() && SharingPrefs.isSharingEnabled() && manifestType == ManifestId.PRIMARY) {
            view.addSecondTab()
            view.setTabsVisible(true)
            view.showSharingBadges()
            return
        }
        view.setTabsVisible(false)
    }

    override fun detachView() {
        // Both sheets are dismissed before the view goes away, while the NPS fields keep their
        // values.
        view?.dismissNpsSheet()
        view?.dismissFeedbackSheet()

        super.detachView()
    }

    fun isOnFeedback() = isOnNpsFeedback

    fun feedbackText() = npsFeedback

    fun npsRating() = npsRating

    fun shouldShowNps() = npsShown

    // Returns accountLoadPending, which stays true until the account single succeeds in
    // onViewUnlocked.
    fun isFirstEntry() = accountLoadPending

    // Going back from the feedback step keeps the typed text and reopens the rating sheet with the
    // earlier rating preselected.
    fun onFeedbackClosed(feedback: String?) {
        npsFeedback = feedback
        isOnNpsFeedback = false
        view?.dismissFeedbackSheet()
        view?.showNpsSheet(npsRating)
    }

    fun onFeedbackTextChanged(feedback: String) {
        npsFeedback = feedback
    }

    fun onRatingSelected(npsRating: Int) {
        this.npsRating = npsRating
    }

    // Moves from the rating step to the feedback step and refills any feedback that was typed
    // earlier.
    fun submitRating(npsRating: Int) {
        this.npsRating = npsRating
        isOnNpsFeedback = true
        view?.dismissNpsSheet()
        view?.showFeedbackSheet(npsFeedback)
    }

    /** Any answer or dismissal counts as the survey shown. */
    fun onNpsInteraction() {
        npsManager.markSurveyShown()
    }

    fun dismissNps() {
        resetNpsState()
    }

    // Sends the rating and feedback with the fixed "legacy" label, then clears all survey state,
    // so a later unlock can ask npsManager again.
    fun submitFeedback(feedback: String?) {
        npsFeedback = feedback

        analytics.trackWithProperties(AnalyticsEvents.NPS_FEEDBACK, npsManager.buildSurveyProperties(npsRating, feedback, "legacy"))

        resetNpsState()
        view?.showToastMessage()
    }

    fun resetNpsState() {
        npsRating = null
        npsFeedback = null
        isOnNpsFeedback = false
        npsShown = false
        view?.dismissNpsSheet()
        view?.dismissFeedbackSheet()
    }

    // Rebuilds the survey on a recreated view. It marks the survey as shown, which stops
    // onViewUnlocked from checking again, and reopens whichever sheet was active with its earlier
    // rating or text.
    fun restoreNps(
        view: AlbumsView2,
        isOnNpsFeedback: Boolean,
        selectedNpsRating: Int?,
        npsFeedback: String?
    ) {
        this.npsShown = true
        this.isOnNpsFeedback = isOnNpsFeedback
        this.npsFeedback = npsFeedback
        this.npsRating = selectedNpsRating
        if (isOnNpsFeedback) {
            view.dismissNpsSheet()
            view.showFeedbackSheet(npsFeedback)
        } else {
            view.dismissFeedbackSheet()
            view.showNpsSheet(selectedNpsRating)
        }
    }

    fun onViewUnlocked() {
        // Refresh the account status once the account has been loaded
        if (accountLoadPending && App.cachedValue.isNotEmpty()) {
            // Runs only while the account has not loaded and a cached value exists; that value is
            // passed as the pin to account.sync.
            val disposable = accountSingle
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.io())
                .subscribeBy(
                    onError = Logger::d,
                    onSuccess = { account ->
                        accountLoadPending = false
                        runCatching {
                            account.sync(pin = App.cachedValue)
                        }
                    }
                )
            disposables.add(disposable)
        }
        // Runs before the view null check below; showFreePremiumDialog returns early by itself
        // when there is no view.
        showFreePremiumDialog()
        val view: AlbumsView2 = view ?: return

        // Handle initial setup for the hub
        val preferences = view.runWithActivity { PreferenceManager.getDefaultSharedPreferences(it) }
        if (AppBrand.get().hasHub() && manifestRepository.defaultType == ManifestId.PRIMARY && !preferences.getBoolean("hub-tutorial-finished", false)) {
            // Shown once: the flag is written immediately afterwards, so later unlocks skip the
            // hub onboarding.
            view.showHubOnboarding()
            preferences.edit {
                putBoolean(
                    "hub-tutorial-finished",
                    true
                )
            }
        }

        if (!npsShown) {
            // A positive answer opens the rating sheet with no rating preselected and sets
            // npsShown, so later unlocks do not ask again.
            npsManager.checkShouldShowSurvey().subscribeTracked(disposables) { showNps ->
                if (showNps) {
                    npsShown = true
                    view.showNpsSheet(null)
                }
            }
        }
        // Placements are checked only after the ads manager finishes initializing. The
        // interstitial is loaded here but shown only when the changes screen is not due, so a
        // single unlock never shows both.
        adsManager.initialization().completableTracked(disposables) {
            if (adsManager.isPlacementEnabled(AdPlacement.ALBUMS_BANNER)) {
                this.view?.showBannerAd(AdPlacement.ALBUMS_BANNER)
            }
            if (adsManager.isPlacementEnabled(AdPlacement.ALBUMS_INTERSTITIAL)) {
                this.view?.loadAd(AdPlacement.ALBUMS_INTERSTITIAL)
            }

            shouldShowChangesScreen().subscribeTracked(disposables) { showChanges ->
                if (showChanges) {
                    this.view?.showLegacyAndroidChanges()
                } else if (adsManager.isPlacementEnabled(AdPlacement.ALBUMS_INTERSTITIAL)) {
                    this.view?.showAd(AdPlacement.ALBUMS_INTERSTITIAL)
                }
            }
        }

        // A downloaded update waits for the user to finish it; an available one starts.
        updateManager.observeUpdateDownloaded().subscribeTracked(disposables) { downloaded ->
            if (downloaded) {
                // completeUpdate is handed to the update-ready prompt as its action instead of
                // being called here.
                this.view?.showUpdateReady { updateManager.completeUpdate() }
            }
        }
        // Suggested and forced updates start the same flow; any other status does nothing.
        updateManager.checkUpdateStatus().subscribeTracked(disposables) { status ->
            if (status == UpdateStatus.SUGGESTED_UPDATE || status == UpdateStatus.FORCED_UPDATE) {
                this.view?.startUpdate()
            }
        }
    }

    fun setFirstEntry(pending: Boolean) {
        accountLoadPending = pending
    }

    fun onBadgeClicked() {
        view?.openTrash(manifestType.id)
    }

    fun onPause() {
        progressAdapter.reset()
    }

    fun updateTrashStatus(trashAlbum: Album) {
        updateTrashCount(trashAlbum)
        // New-media and title events are merged and debounced by one second. A burst of changes
        // therefore causes one recount on the io scheduler and one badge update on the main
        // thread.
        val disposable = trashAlbum.newMediaObservable.mergeWith(trashAlbum.titleObservable).debounce(1, TimeUnit.SECONDS)
            .doOnNext { trashAlbum.recountMedia() }
            .subscribeOn(SchedulerProvider.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = Logger::e,
                onNext = { updateTrashCount(trashAlbum) }
            )
        disposables.add(disposable)
    }

    fun updateTrashCount(trashAlbum: Album) {
        // The badge is marked unread when an item was added after the trash was last viewed. The
        // number shown comes from the album itself.
        val hasNotification = trashPreferences.lastTrashViewTime < trashPreferences.lastItemAddedTime

        view?.updateBadge(trashAlbum.totalCount, hasNotification)
    }

    /**
     * Updates the sync-status icon in the toolbar
     *
     * Shows an animated icon while files are actively being uploaded or downloaded.
     */
    fun updateIoStatus(status: FileSyncManager.SyncStatus) {
        // The view is captured once, so the nested callbacks below update this view instance.
        val view = view ?: return

        // Waits for both the account and the current manifest. The Triple also carries the
        // account's own manifest for the per-vault file counts.
        Single.zip(
            accountSingle,
            manifestSingle,
            BiFunction { account: AccountManager2, mediaManifest: MediaManifest ->
                Triple(account, account.profileRecord, mediaManifest)
            }
        )
            .subscribeOn(SchedulerProvider.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeTracked(disposables) { (account, me, mediaManifest) ->
                // without sync access for the current vault the icon stays off
                if (manifestType == ManifestId.PRIMARY && !AccountPolicy.canSyncAll(account)) {
                    view.setStatusIconState(StatusIconView.IconState.OFF)
                    return@subscribeTracked
                } else if (manifestType == ManifestId.FAKE && !AccountPolicy.canSyncLimited(account)) {
                    view.setStatusIconState(StatusIconView.IconState.OFF)
                    return@subscribeTracked
                }

                // The vault's sync quota is used up when the uploaded count reaches the account's
                // quota for that vault type (10 or more uploaded of a quota of 10 gives true); then the
                // icon shows the error state. FAKE selects the decoy quota, anything else the
                // primary one.
                mediaManifest.countUploaded().subscribeTracked(disposables) { filesOnServer ->
                    val isEverythingUploaded = filesOnServer >= (if (manifestType == ManifestId.FAKE) {
                        me.secondaryManifestSyncQuota2
                    } else {
                        me.primaryManifestSyncQuota2
                    })
                    // Pending counts come from the secondary-vault fields for FAKE and from the
                    // private-vault fields otherwise.
                    val uploading = if (manifestType == ManifestId.FAKE) {
                        status.pendingSecondaryVaultUploads
                    } else {
                        status.pendingPrivateVaultUploads
                    }
                    val downloading = if (manifestType == ManifestId.FAKE) {
                        status.pendingSecondaryVaultDownloads
                    } else {
                        status.pendingPrivateVaultDownloads
                    }
                    when {
                        // animated uploading
                        uploading > 0 && !isEverythingUploaded -> view.setStatusIconState(StatusIconView.IconState.UPLOADING)
                        // animated downloading
                        downloading > 0 -> view.setStatusIconState(StatusIconView.IconState.DOWNLOADING)
                        // error
                        isEverythingUploaded -> view.setStatusIconState(StatusIconView.IconState.ERROR)
                        else -> view.setStatusIconState(StatusIconView.IconState.NORMAL)
                    }
                }
            }
    }

    // Help and settings are handled here and return true; any other id goes to DebugMenus, whose
    // result becomes the return value.
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val view = view ?: return false

        return when (item.itemId) {
            ViewIds.help -> {
                view.startActivityFrom { HelpActivity.createIntent(it) }
                true
            }
            ViewIds.settings -> {
                view.startActivityFrom { MainSettingsActivity.createIntent(it) }
                true
            }
            else -> view.runWithActivity { DebugMenus.handleMenuItem(item.itemId, it) }
        }
    }

    fun handleImportExportStatus(status: ImportExportQueue.QueueStatus) {
        // Read before onStatus so the ad check can detect the tracker changing from inactive to
        // active.
        val wasWorking = progressAdapter.isActive
        progressAdapter.onStatus(status)

        // The bind call runs only when otherCount is 0, because && short-circuits. A SUCCESS
        // result skips the ad logic entirely.
        if (status.otherCount == 0 && view?.bindImportExportService() == ImportExportService.DeleteResult.SUCCESS) {
            return
        }

        // For example, with ads enabled and a tracker that was idle before this status and active
        // after it, the value is true. The video placement wins over the interstitial when both
        // are enabled.
        val shouldShowAds = adsManager.areAdsEnabled() && !wasWorking && progressAdapter.isActive
        if (shouldShowAds && adsManager.isPlacementEnabled(AdPlacement.IMPORT_EXPORT_VIDEO)) {
            view?.showAd(AdPlacement.IMPORT_EXPORT_VIDEO)
        } else if (shouldShowAds && adsManager.isPlacementEnabled(AdPlacement.IMPORT_EXPORT_INTERSTITIAL)) {
            view?.showAd(AdPlacement.IMPORT_EXPORT_INTERSTITIAL)
        }
    }

    fun onResume() {
        val view = view ?: return

        if (AppBrand.get().hasSharedAlbums() && SharingPrefs.isSharingEnabled()) {
            // Local to this onResume call, so the new-photos check shows the badge at most once
            // per resume, while changes on any shared manifest show it every time.
            var badgeShown = false

            // Each shared manifest is paired with whether its viewed stats are non-empty.
            val sharedDisposable = manifestRepository.observeSharedManifests()
                .map { it to !ViewedStatsTracker.getStats(it).isEmpty() }
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy { (manifest, isNewPhotosVisible) ->
                    val changesDisposable = manifest.changes()
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy {
                            view.showSecondTabBadge()
                        }
                    disposables.add(changesDisposable)
                    if (!badgeShown && isNewPhotosVisible) {
                        view.showSecondTabBadge()
                        badgeShown = true
                    }
                }
            disposables.add(sharedDisposable)
        }

        // update sync icon when files are up/downloading
        val syncDisposable = fileSyncManager.observeSyncStatus()
            .subscribeOn(SchedulerProvider.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = Logger::e,
                onNext = this::updateIoStatus
            )
        disposables.add(syncDisposable)

        // observe import/export status
        val statusDisposable = statusObservable.subscribeOn(SchedulerProvider.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy { handleImportExportStatus(it) }
        disposables.add(statusDisposable)

        // observe trash album
        //
        // turns the manifest single into a stream of folders, filters down to the trash album, refreshes the count
        // and sets up listeners for it
        val trashDisposable = manifestSingle.flatMapObservable { Observable.just(Album.albumsOf(it)) }
            .flatMapIterable { it }
            .filter { it.folderType == FolderType.TRASH || it.folderType == FolderType.SECONDARY_TRASH }
            .firstOrError()
            .doOnSuccess { it.recountMedia() }
            .subscribeOn(SchedulerProvider.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = Logger::e,
                onSuccess = this::updateTrashStatus
            )
        disposables.add(trashDisposable)

        val spaceSaverDisposable = manifestSingle
            .subscribeOn(SchedulerProvider.io())
            .subscribeBy(onSuccess = { mediaManifest ->
                if (mediaManifest.manifestId == ManifestId.PRIMARY.id) {
                    spaceSaver.spaceSaveManifest(mediaManifest)
                }
            })
        disposables.add(spaceSaverDisposable)

        adsManager.preload()

        loadSharedVaults()
    }

    fun loadSharedVaults() {
        // blockingGet waits for the account on the calling thread; its tracking id identifies the
        // session user among the shared-vault members.
        val sessionUserId = accountSingle.blockingGet().unsyncedRecord.trackingId
        // For each shared manifest, the inner chain yields a pair: the number of MAIN-folder files
        // owned by active members, and the number of active members other than the session user.
        // Without a MAIN folder record it yields zero files and all active members. toList emits
        // only when the shared-manifest stream completes.
        mediaManifests.observeSharedManifests()
            .flatMapSingle { manifest ->
                manifest.records()
                    .ofType(SharedVaultUser::class.java)
                    .filter { it.isActive }
                    .map { it.id }
                    .toList()
                    .flatMap { activeUserIds ->
                        (manifest.getRecord(FolderType.MAIN.id) as FolderRecord?)
                            ?.observeAlbumItems()
                            ?.filter { record -> activeUserIds.contains(record.owner) }
                            ?.toList()
                            ?.map { fileRecords ->
                                Pair(fileRecords.size, activeUserIds.count { it != sessionUserId })
                            }
                            ?: Single.just(Pair(0, activeUserIds.size))
                    }
            }
            .toList()
            .subscribeTracked(disposables) { perUserCounts ->
                val albumCount = perUserCounts.size
                // For example, the pairs (5, 1) and (0, 2) give 2 albums, 5 files and 3 partners.
                val fileCount = perUserCounts.sumBy { it.first }
                val partnerCount = perUserCounts.sumBy { it.second }
                analytics.setUserProperty(AnalyticsKey.SHARING_ALBUM_COUNT.key, albumCount)
                analytics.setUserProperty(AnalyticsKey.SHARING_FILE_COUNT.key, fileCount)
                analytics.setUserProperty(AnalyticsKey.SHARING_PARTNER_COUNT.key, partnerCount)
            }
    }

    private fun shouldShowChangesScreen(): Single<Boolean> {
        // fromCallable defers every check until subscription, which happens inside the ads
        // initialization callback.
        return Single.fromCallable {
            // The CONSENT state returns true before the account is loaded, so the flag, device
            // count and launch count are ignored.
            if (scopedStorageMigrationManager.getMigrationState() == SignupStatus.CONSENT) {
                return@fromCallable true
            }
            val account = accountSingle.blockingGet()
            val deviceCount = account.deviceCount
            val legacyChangesEnabled = switchboard.getBooleanFlag("legacy-android-changes-screen", false)
            val isExcluded = scopedStorageMigrationManager.getMigrationState() == SignupStatus.COMPLETED_NEW_SIGNUP || identityStore.androidChangesConsent
            // Needs strictly more than 3 lifetime opens.
            val hasEnoughLaunches = AppPreferences2.getAppLifetimeOpenCount(context) > 3
            // For example, a non-new, non-restored account with the switch on, 1 device and 4
            // opens gives true. With 3 opens it gives false.
            !isExcluded && legacyChangesEnabled && deviceCount >= 1 && hasEnoughLaunches
        }
    }

    fun showFreePremiumDialog() {
        val view = view
        // Only the PRIMARY manifest gets these prompts. The downgrade dialog below can appear
        // together with one of the screens chosen afterwards.
        if (view == null || manifestType != ManifestId.PRIMARY) {
            return
        }

        if (premiumStatus.shouldShowDowngrade(false)) {
            view.showDialogFragment(ItemCountDialog(), "FreePremiumStartedDialogFragment")
        }

        // Checked in priority order: expiration upsell, suppressed prompt, due prompt, then the
        // trash conversion dialog. Each earlier branch returns before the later ones are checked.
        Single.zip(
            manifestSingle,
            premiumStatus.statusSingle,
            accountSingle,
            Function3 { mediaManifest: MediaManifest, shouldShowPremiumExpirationUpsell: Boolean, account: AccountManager2 ->
                MainPresenterUpsellData(mediaManifest, shouldShowPremiumExpirationUpsell, account)
            }
        )
            .subscribeTracked(disposables) { (mediaManifest, shouldShowPremiumExpirationUpsell, account, me) ->
                if (shouldShowPremiumExpirationUpsell) {
                    // A paid account status gives the hard-expiry reason; any other status gives
                    // the trial-expiry reason.
                    val reason = if (me.accountStatus2.isPaid) {
                        "premium_expired_hard"
                    } else {
                        "premium_trial_expired"
                    }
                    view.startActivityFrom { UpsellValpropActivity.createIntent(it, reason, me.accountStatus2) }
                    return@subscribeTracked
                }
                if (premiumStatus.isPromptSuppressed) {
                    view.startActivityFrom {
                        // clearPromptState runs inside the activity lambda, at the moment the
                        // intent is built.
                        premiumStatus.clearPromptState()
                        UpsellValpropActivity.createIntent(it, "upsell_downgrader", me.accountStatus2)
                    }
                    return@subscribeTracked
                }
                if (premiumStatus.isDueForPrompt) {
                    view.startActivityFrom { UpsellActivity.createIntent(it, "upsell_downgrader", me.accountStatus2, false) }
                    return@subscribeTracked
                }
                val lastTrashTime = trashPreferences.lastTrashPaywallViewTime
                // The trash dialog needs the flag (default true), an unpaid plan and a trash
                // paywall last seen more than 30 days ago.
                if (switchboard.getBooleanFlag("trash-conversion", true) &&
                    !AccountPolicy.isPaidPlan(account) &&
                    lastTrashTime < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30)
                ) {
                    // Only FolderType.TRASH is searched here, whereas onResume also accepts
                    // SECONDARY_TRASH.
                    Observable.fromCallable { Album.albumsOf(mediaManifest) }
                        .flatMapIterable { it }
                        .filter { it.folderType == FolderType.TRASH }
                        .firstOrError()
                        .subscribeSingleTrackedWithCallbacks(
                            disposables,
                            { trashAlbum ->
                                val trashHasExpired =
                                    trashPreferences.firstMoveToTrashTime != -1L && trashPreferences.firstMoveToTrashTime < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(
                                        7L
                                    )
                                // A first-move time of -1 blocks the dialog. Otherwise the first
                                // move must be older than 7 days and the trash must hold at least
                                // one item. For example, a first move 8 days ago with 3 items
                                // shows the dialog with a count of 3.
                                if (trashAlbum.totalCount >= 1 && trashHasExpired) {
                                    view.showDialogFragment(TrashDialogFragment.newInstance(trashAlbum.totalCount), "TrashDialog")
                                    analytics.track(AnalyticsEvents.TRASH_CONVERSION_DIALOG)
                                }
                            },
                            { Logger.error(it, "Error determining whether to show the trash conversion dialog") }
                        )
                }
            }
    }
}
