/*
 * Runs a three-step screen that downloads an account's space-saved media back to the device and
 * reports to the attached SyncStatusView. It reads the account manifest synchronously, picks
 * analytics events by account tier and checks free storage. attachView shows the page for
 * currentStep: step 1 counts space-saved files and sizes the download, step 2 shows a paused
 * state, and step 3 starts the download and tracks its progress. progressCount, hasEnoughSpace and
 * currentStep carry state between these steps, and every subscription is added to disposables.
 */
package unnamed

import android.app.Activity
import com.galtetor.core.utilities.FileUtils
import io.reactivex.android.schedulers.AndroidSchedulers

class SpaceSaverDownloadPresenter(
        val spaceSaver: SpaceSaverManager,
        val quotaWatcher: QuotaReconciler,
        val accountManifestRepository: AccountManifestRepository,
        val downgradeAnalytics: SpaceSaverStatsProvider,
        val mediaSyncManager: MediaDownloadManager,
        val networkMonitor: BackupNetworkMonitor,
        val adsManager: AdsManager) : BasePresenter2<SyncStatusView>() {

    lateinit var downgradeEvents: DowngradeEvents
    /**
     * Total item count for the progress display; -1 means not known yet, and the first count
     * received fills it in.
     */
    var progressCount = -1
    var hasEnoughSpace = true
    var currentStep = 1

    /**
     * Computed on first read, which blocks on the manifest, and then cached, so later manifest
     * changes are not seen here.
     */
    val spaceSaverEnabled: Boolean
            by lazy { accountManifestRepository.manifestV2Single().blockingGet().run { AccountPolicy.canSyncAll(this) } }

    override fun attachView(view: SyncStatusView) {
        super.attachView(view)
        val accountManager = accountManifestRepository.manifestV2Single().blockingGet()
        val accountTier = accountManager.profileRecord.accountStatus

        // FREE_PREMIUM and every unlisted tier get the same secondary palette.
        downgradeEvents = when (accountTier) {
            AccountTier.PRO,
            AccountTier.FREE_PRO,
            AccountTier.PREMIUM,
            AccountTier.PREMIUM_UNLIMITED,
            AccountTier.SHARED_PREMIUM -> primaryPalette
            AccountTier.FREE_PREMIUM -> secondaryPalette
            else -> secondaryPalette
        }

        downgradeAnalytics.track(downgradeEvents.viewEvent)

        view.showDevices(accountManager.otherDeviceDescriptions.toMutableSet())

        val quotaLimit = accountManager.profileRecord.premiumSyncQuota
        val quotaUsed = accountManager.profileRecord.basicSyncQuota

        // show appropriate page first, before doing any data fetching
        view.showPage(currentStep)
        // A currentStep outside 1 to 3 shows its page but starts no work.
        when (currentStep) {
            1 -> {
                // this is reset any time we reload the download queue
                progressCount = -1
                mediaSyncManager.clearQueue()
                spaceSaver.countSpaceSavedFiles()
                        .subscribeSingleTracked(disposables) { count ->
                            onSpaceSaverStatus(view, quotaLimit, quotaUsed, count.toInt())
                        }
            }
            2 -> showPausedState()
            3 -> showFinishedState()
        }
        adsManager.logSessionStart()
    }

    private fun onSpaceSaverStatus(view: SyncStatusView,
                                   quotaLimit: Int, quotaUsed: Int,
                                   spaceSaverFileCount: Int) {
        // When space saver is off or no files are saved, only the used quota is shown and no
        // storage check runs.
        if (!spaceSaver.isSpaceSaverEnabled() || spaceSaverFileCount <= 0) {
            view.showUsedQuota(quotaLimit, quotaUsed)
            return
        }
        view.showQuotaLimit(quotaLimit, quotaUsed)
        view.updateProgress(1, 3)
        // The toggle stays disabled until the download size arrives and is re-enabled at the end
        // of the subscription.
        view.setToggleEnabled(false)
        val availableBytes = FileUtils.getDataAvailableBytes()
        spaceSaver.observeSavedSize()
                .firstOrError().subscribeSingleTracked(disposables) { bytesToDownload ->
                    hasEnoughSpace = (bytesToDownload * 1.1 <= availableBytes)
                    view.showStorageRequirement(bytesToDownload, hasEnoughSpace)
                    view.setToggleEnabled(true)
                }
    }

    fun onStatusChanged(status: DownloadStatus) {
        if (status.itemsRemaining() == 0) {
            // With nothing left, -1 becomes 0 and the finish reports 0 of 0. A known total such as
            // 7 reports 7 of 7.
            progressCount = Math.max(progressCount, 0)
            reportProgress(progressCount, progressCount, status.bytesRemaining())
            return
        }

        when {
            !spaceSaverEnabled -> view?.setSyncStatus(StatusInsufficientStorage)
            !networkMonitor.status.isPrivateCloudAllowed() -> {
                if (networkMonitor.status.privateCloudWifiOnly) {
                    view?.setSyncStatus(WiFiPausedStatus)
                } else {
                    view?.setSyncStatus(StatusInsufficientStorage)
                }
            }
            else -> {
                if (status.itemsRemaining() > 0) {
                    downgradeAnalytics.downgradeState = "remaining dl > 0"
                } else {
                    downgradeAnalytics.downgradeState = "none"
                }
                // The total only grows. If progressCount is 10 and 4 items remain, position is 6.
                // If 12 remain, the total becomes 12 and position is 0.
                progressCount = Math.max(progressCount, status.itemsRemaining())
                val position = progressCount - status.itemsRemaining()
                view?.setSyncStatus(StatusDownloading(position, progressCount, status.bytesRemaining()))
            }
        }
    }

    fun observeDownloadCount() {
        // Activate space saver if it isn't already.
        if (!accountManifestRepository.manifestV2Single().blockingGet().settingsRecord.isSpaceSaverActive) {
            accountManifestRepository.manifestV2Single().blockingGet().settingsRecord.isSpaceSaverActive = true
        }

        mediaSyncManager.downloadMissingMedia(true).subscribeSingleTrackedWithCallbacks(
                disposables,
                { count -> onCountChanged(count) },
                { throwable -> onDownloadError(throwable) }
        )
    }

    fun startDownloadCheck() {
        view?.setVisible(true)
        spaceSaver.observeSavedSize()
                .firstOrError()
                .flatMap { bytesToDownload ->
                    accountManifestRepository.manifestV2Single().map {
                        Pair(bytesToDownload, it)
                    }
                }.subscribeSingleTracked(disposables) { result ->
                    onDownloadCheckResult(result)
                }
    }

    fun retryDownloadCheck() {
        startDownloadCheck()
    }

    private fun onDownloadError(throwable: Throwable) {
        view?.setSyncStatus(StatusInsufficientStorage)
    }

    fun reportProgress(position: Int, progressCount: Int, bytesRemaining: Long) {
        view?.setSyncStatus(StatusFinished(position, progressCount, bytesRemaining))
        view?.setToggleEnabled(true)
    }

    fun onDownloadStopped() {
        scheduleDowngradeEvent()
        // Reports cancellation with request code 1019; the success path at 235 uses 1019 as the
        // result code as well.
        enabler.setScreenResult(1019, Activity.RESULT_CANCELED)
        view?.showResult(false)
    }

    private fun scheduleDowngradeEvent() {
        // Runs the cancel tracking and the download-policy change on the computation scheduler,
        // off the caller's thread.
        runOnScheduler(SchedulerProvider.computation()) {
            downgradeAnalytics.track(downgradeEvents.cancelEvent)
            mediaSyncManager.setDownloadPolicy(SyncAction.DOWNLOAD)
        }
    }

    private fun onDownloadCheckResult(result: Pair<Long, AccountManager>) {
        val (bytesToDownload, account) = result
        // The missing_files entry is sent only when there is something to download.
        val trackingData = if (bytesToDownload > 0) mapOf("missing_files" to bytesToDownload) else emptyMap()
        downgradeAnalytics.track(downgradeEvents.downgradeEvent, trackingData)
        spaceSaver.applySpaceSaverSetting(false)
        quotaWatcher.subscribeQuotaUpdates()
        AccountPolicy.recordLogin(account)
        view?.hideBanner()
        enabler.setScreenResult(1019, 1019)
        view?.showResult(true)
    }

    fun showPausedState() {
        currentStep = 2
        view?.showEmptyState()
        view?.updateProgress(currentStep, 3)
        // Follows the storage check from step 1. The toggle stays enabled if that check never ran,
        // because hasEnoughSpace defaults to true.
        view?.setToggleEnabled(hasEnoughSpace)
    }

    fun showFinishedState() {
        currentStep = 3
        view?.onLoaded()
        view?.updateProgress(currentStep, 3)
        view?.setToggleEnabled(false)
        view?.setSyncStatus(CalculatingStatus)
        // Entering the finished state is what starts the download.
        observeDownloadCount()
    }

    private fun onCountChanged(count: Int) {
        // Only the first count after a reset sets the total, and the view starts at 0 of that
        // count.
        if (progressCount < 0) {
            progressCount = count
            view?.setSyncStatus(StatusDownloading(0, progressCount, 0))
        }
        // Zero missing items finishes at once without observing progress.
        if (count == 0) {
            reportProgress(0, 0, 0)
        } else {
            mediaSyncManager.observeProgress()
                    .toObservable()
                    .map { status ->
                        DownloadStatus(status.pendingUploads, status.pendingDownloads, status.downloadSpaceUsed)
                    }
                    .distinctUntilChanged { s1, s2 -> s2.itemsRemaining() >= s1.itemsRemaining() }
                    .skip(1)
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeObservableNextTracked(disposables) { status -> onStatusChanged(status) }
        }
    }

    companion object
}
