/*
 * Drives a storage screen. On attach it polls the storage breakdown every five seconds and watches
 * backup state, and the view's prompts lead to measuring and clearing the cache or clearing app
 * data. The latest backup state is kept in a field so that updateProgress can pick the right
 * confirmation. Every subscription goes into disposables.
 */
package unnamed

import android.content.Context
import io.reactivex.Observable
import io.reactivex.SingleSource
import java.util.concurrent.TimeUnit

class BackupPresenter(
    private val context: Context,
    private val backupAndSyncManager: BackupSyncManager,
    private val analytics: AnalyticsDispatcher,
) : BasePresenter2<CacheCleanupView>() {

    /**
     * Null until observeBackupState first emits; until then updateProgress counts both totals as
     * 0.
     */
    private var backupState: BackupStatus? = null

    override fun start() {
        super.start()
        // Analytics failures are swallowed so they cannot break start.
        runCatching {
            analytics.trackEventSimple(AnalyticsEvents.manageStorageView)
            analytics.flush()
        }
    }

    override fun attachView(view: CacheCleanupView) {
        super.attachView(view)

        // The first tick fires at once. distinctUntilChanged skips re-rendering when a poll
        // returns a breakdown equal to the previous one.
        Observable.interval(0, 5, TimeUnit.SECONDS)
            .flatMapSingle(::pollBackupStatus)
            .distinctUntilChanged()
            .subscribeTracked(disposables, ::onBreakdownLoaded)

        // Emits at most once per 250 ms and keeps the latest state.
        backupAndSyncManager.observeBackupState()
            .throttleLatest(250, TimeUnit.MILLISECONDS)
            .subscribeFlowableTracked(disposables, ::onBackupStateChanged)
    }

    private fun onBackupStateChanged(state: BackupStatus) {
        backupState = state
        view?.showStatus(state)
    }

    fun loadBreakdown() {
        CacheCleaner.measureAndClearCache(context).subscribeSingleTracked(disposables, ::onPairLoaded)
    }

    private fun onPairLoaded(pair: Pair<Long, StorageBreakdown>) {
        val bytes = pair.first
        val breakdown = pair.second

        view?.showBytesCleared(bytes)
        showBreakdown(breakdown)
    }

    fun loadCountdown() {
        CacheCleaner.getCacheSizeSingle(context).subscribeSingleTracked(disposables, ::onCountdownTick)
    }

    /**
     * The tick value is ignored; each tick reads a fresh breakdown.
     */
    private fun pollBackupStatus(countdown: Long): SingleSource<StorageBreakdown> =
        CacheCleaner.getStorageBreakdownSingle(context)

    /**
     * Prompts only for a positive size. Confirming runs loadBreakdown, which measures and clears.
     */
    private fun onCountdownTick(countdown: Long) {
        if (countdown > 0) {
            view?.confirmClearCache(countdown) {
                loadBreakdown()
            }
        }
    }

    fun refresh() {
        CacheCleaner.clearAppDataCompletable(context).subscribeCompletableTracked(disposables)
    }

    fun updateProgress() {
        val backedUpCount = backupState?.quota?.used ?: 0
        val totalCount = backupState?.totalCount ?: 0
        // Example: total 10, used 7 gives 3 unsynced, so the unsynced prompt shows. If used
        // exceeds total, the result is clamped to 0.
        val unsyncedCount = (totalCount - backedUpCount).coerceAtLeast(0)

        if (unsyncedCount > 0) {
            view?.confirmUnsyncedDelete(unsyncedCount) {
                refresh()
            }
        } else {
            view?.confirmClearAll {
                refresh()
            }
        }
    }

    private fun onBreakdownLoaded(breakdown: StorageBreakdown) {
        showBreakdown(breakdown)
    }

    fun showBreakdown(breakdown: StorageBreakdown) {
        // An empty total closes the view instead of showing usage.
        if ((breakdown.total) == 0L) {
            view?.dismiss()
        } else {
            view?.showStorageUsage(breakdown.total, breakdown.used, breakdown.other)
        }
    }
}
