/*
 * Drives a screen that downloads backed-up items back to the device. It reacts to the stream of
 * bytes still to fetch, checks free storage, and reports progress and status to the view. Control
 * runs from onError, which subscribes to the byte stream, through startDownload and runDownload,
 * which begin the download and fetch the pending count. Progress then comes in through
 * updateProgress, and onNetworkStatusChanged switches the state between paused and downloading.
 * Subscriptions for progress and network changes live in progressDisposables and are cleared on
 * success or error. The remaining count and the space-saver flag survive recreation through
 * saveState and restoreState.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import com.galtetor.app.App
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3

class DownloadSyncPresenter(
    private val view: SyncListener,
    private val downgradeEvents: DowngradeEvents,
    source: String,
    private val downgradeManager: DowngradeManager,
    private val networkMonitor: BackupNetworkMonitor = App.accountStore.backupNetworkMonitor(),
    private val accountManifest: Single<AccountManager2> = App.accountStore.manifestStore().accountSingle(),
    analytics: Analytics2 = App.appConfig,
    private val adsManager: AdsManager = App.accountStore.adsManager()
) : AnalyticsEventTracker(source, downgradeEvents, analytics) {
    /**
     * Holds the largest pending-download count seen so far, which serves as the denominator for
     * progress percentages.
     */
    private var remainingItems = 0
    /**
     * Records whether space saver was on, so that onResume can turn it back on after cancelling.
     */
    private var downgradeEnabled = downgradeManager.isSpaceSaverEnabled
    private val progressDisposables = CompositeDisposable()
    /**
     * Reported as "downgrade disabled" in the analytics from loadProps.
     */
    private var statusReason = "none"
    /**
     * Once set, network changes stop altering the download status.
     */
    private var downloadFinished = false

    @SuppressLint("CheckResult")
    override fun onError() {
        super.onError()
        view.onFinished()
        view.onEnabledChanged(false)
        // The flag is read again here because it may have changed since construction.
        downgradeEnabled = downgradeManager.isSpaceSaverEnabled
        adsManager.logSessionStart()
        subscribeToDownloadBytes()
    }

    override fun onSuccess() {
        super.onSuccess()
        progressDisposables.clear()
    }

    fun onResume() {
        track(downgradeEvents.cancelEvent)
        downgradeManager.cancelDownload()

        if (downgradeEnabled) {
            downgradeManager.setSpaceSaverEnabled(true)
        }
    }

    fun restoreState(savedInstanceState: Bundle?) {
        // A null bundle keeps the value of downgradeEnabled read in the constructor.
        remainingItems = savedInstanceState?.getInt(downloadTotalKey) ?: 0
        downgradeEnabled = savedInstanceState?.getBoolean(wasSsEnabledKey) ?: downgradeEnabled
    }

    fun saveState(outState: Bundle) {
        outState.putInt(downloadTotalKey, remainingItems)
        outState.putBoolean(wasSsEnabledKey, downgradeEnabled)
    }

    @SuppressLint("CheckResult")
    private fun subscribeToDownloadBytes() {
        downgradeManager.spaceSavedStream
            .subscribeOn(SchedulerProvider.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeTracked(disposables) { bytes ->
                when {
                    // Any positive byte count starts a download, and zero or a negative value is
                    // treated as nothing to download.
                    bytes > 0 -> startDownload(bytes)
                    else -> onNothingToDownload()
                }
            }
    }

    @SuppressLint("CheckResult")
    fun subscribeToMissingFiles() {
        downgradeManager.spaceSavedStream
            .subscribeOn(SchedulerProvider.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeTracked(disposables) { missing ->
                val params = when {
                    // Zero missing files sends the event with no parameters.
                    missing > 0 -> mapOf("missing_files" to missing)
                    else -> mapOf()
                }

                track(downgradeEvents.downgradeEvent, params)

                downgradeManager.setSpaceSaverEnabled(false)
                // blockingGet waits for the account Single while on the main thread.
                AccountPolicy.recordLogin(accountManifest.blockingGet())

                view.onStarted()
                view.onStopped()
            }
    }

    private fun onNothingToDownload() {
        view.onCancelled()
        view.onEnabledChanged(true)
    }

    fun setSyncEnabled(currentlyLocked: Boolean) {
        // The lock state shown to the user and the Wi-Fi-only setting are both the inverse of
        // currentlyLocked.
        view.onLockedChanged(!currentlyLocked)
        networkMonitor.setBackupOnWifi(!currentlyLocked)
        analytics.track(if (currentlyLocked) AnalyticsEvents.settingsPrivateCloudWifiOff else AnalyticsEvents.settingsPrivateCloudWifiOn)
    }

    // Downloads run only while the network allows private cloud sync and the account may sync
    fun canDownloadNow(): Boolean {
        return networkMonitor.status.isPrivateCloudAllowed() && AccountPolicy.canSyncAll(accountManifest.blockingGet())
    }

    @SuppressLint("CheckResult")
    private fun startDownload(bytes: Long) {
        view.onBytesChanged(bytes)
        view.onLockedChanged(networkMonitor.status.privateCloudWifiOnly)
        view.onError()
        view.onReset()
        runDownload(bytes)
    }

    private fun runDownload(bytes: Long) {
        statusReason = "bytes to dl > 0"
        view.onEnabledChanged(false)

        val availableBytes = downgradeManager.freeSpaceBytes
        // The check asks for 10% headroom. For example, 1,000,000 bytes to fetch needs 1,100,000
        // free, so 1,050,000 free reports low storage and nothing starts.
        val neededBytes = (bytes * 1.1).toLong()
        if (availableBytes < neededBytes) {
            view.onStorageLow(neededBytes, availableBytes)
            return
        }

        // The started flag is set only once and is never cleared here.
        if (!accountManifest.blockingGet().settingsRecord.isDowngradeStarted) {
            accountManifest.blockingGet().settingsRecord.isDowngradeStarted = true
        }
        // The pending count decides whether progress tracking starts. A failure clears all
        // progress subscriptions.
        downgradeManager.getPendingCount().subscribeSingleTrackedWithCallbacks(disposables,
            onSuccess = this::onRemainingItemsChanged,
            onError = this::onProgressError
        )
        downgradeManager.startDownload()

        if (!canDownloadNow()) {
            view.onStatusChanged(DownloadState.PAUSED)
        } else {
            view.onStatusChanged(DownloadState.DOWNLOADING)
        }

        view.onLockedChanged(networkMonitor.status.privateCloudWifiOnly)
        downloadFinished = false
        // Network subscriptions go into progressDisposables, so onSuccess and onProgressError end
        // them along with progress.
        networkMonitor.statusFlowable().subscribeFlowableTracked(progressDisposables, this::onNetworkStatusChanged)
    }

    private fun onRemainingItemsChanged(downloadTotal: Int) {
        remainingItems = downloadTotal

        // Zero pending items means nothing to track, and the control is enabled again right away.
        if (remainingItems == 0) {
            view.onEnabledChanged(true)
            return
        }

        view.onProgress(completed = 0, total = remainingItems, progress = 0)

        // The comparator treats an item as a repeat unless its pendingDownloads is lower than the
        // previous item's, so only decreases pass. skip(1) drops the stream's first emission, and
        // startWith then puts the known count first.
        downgradeManager.usageStream
            .distinctUntilChanged { old, new -> new.pendingDownloads >= old.pendingDownloads }
            .skip(1)
            .startWith(DownloadStatus(
                pendingUploads = 0,
                pendingDownloads = remainingItems
            ))
            .subscribeOn(SchedulerProvider.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeObservableNextTracked(progressDisposables, this::updateProgress)
    }

    private fun updateProgress(status: DownloadStatus) {
        // The finished flag is set before the pause check, so a paused update with items left
        // still clears it.
        downloadFinished = status.pendingDownloads == 0
        if (status.pendingDownloads == 0) {
            view.onStatusChanged(DownloadState.FINISHED)
        } else if (!canDownloadNow()) {
            view.onStatusChanged(DownloadState.PAUSED)
            return
        } else {
            view.onStatusChanged(DownloadState.DOWNLOADING)
        }

        if (status.pendingDownloads > 0) {
            statusReason = "remaining dl > 0"
            view.onEnabledChanged(false)
            // A rising count raises the total, so progress never exceeds 100%. For example, with
            // 40 total and 30 pending the screen shows 10 done and 25%. If 50 are then pending,
            // the total becomes 50 and the screen shows 0%.
            remainingItems = Math.max(remainingItems, status.pendingDownloads)
            val synced = remainingItems - status.pendingDownloads

            view.onProgress(
                completed = synced,
                total = remainingItems,
                progress = (synced.toDouble() / remainingItems * 100).toInt()
            )
        } else {
            statusReason = "none"
            view.onEnabledChanged(true)
            // At completion, progress equals the total and the percentage is reported as 100.
            view.onProgress(completed = remainingItems, total = remainingItems, progress = 100)
        }
    }

    private fun onProgressError(it: Throwable) {
        view.onCompleted()
        // Progress and network subscriptions live in progressDisposables and stop after an error.
        progressDisposables.clear()
    }

    private fun onNetworkStatusChanged(status: BackupNetworkMonitor.NetworkStatus) {
        // After completion only the lock indicator still follows the network.
        if (!downloadFinished) {
            if (status.isPrivateCloudAllowed() && AccountPolicy.canSyncAll(accountManifest.blockingGet())) {
                view.onStatusChanged(DownloadState.DOWNLOADING)
            } else {
                view.onStatusChanged(DownloadState.PAUSED)
            }
        }
        view.onLockedChanged(status.privateCloudWifiOnly)
    }

    /**
     * The base properties load first, then three download counters are zipped into a copy of their
     * map.
     */
    override fun loadProps(): Single<Map<String, Any>> {
        val baseAnalytics = super.loadProps()
        return baseAnalytics.flatMap { map ->
            Single.zip(
                downgradeManager.spaceSavedStream,
                downgradeManager.backedUpCount,
                downgradeManager.savedItemCount,
                SyncAnalyticsZipper<Long, Int, Int, Map<String, Any>>(map.toMutableMap(), this)
            )
        }
    }

    /**
     * The casts assume that the three zipped sources emit a Long, an Int and an Int, in that
     * order.
     */
    class SyncAnalyticsZipper<T1 : Any, T2 : Any, T3 : Any, R : Any>(private val map: MutableMap<String, Any>, private val presenter: DownloadSyncPresenter) : Function3<T1, T2, T3, R> {
        override fun apply(t1: T1, t2: T2, t3: T3): R {
            val bytes = t1 as Long
            val synced = t2 as Int
            val previouslySynced = t3 as Int
            // Any positive byte count marks the session as waiting on downloads.
            val type = if (bytes > 0) {
                "dl-wait"
            } else {
                "normal"
            }

            // populate map
            map["type"] = type
            map["spacesaver_enabled"] = presenter.downgradeManager.isSpaceSaverEnabled
            map["spacesaved_items"] = previouslySynced
            map["synced_items"] = synced
            map["bytes to download"] = bytes
            map["downgrade disabled"] = presenter.statusReason
            return map as R
        }
    }
}
