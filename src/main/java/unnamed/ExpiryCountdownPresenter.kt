package unnamed

import android.content.Context
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class ExpiryCountdownPresenter(
    private val context: Context,
    private val analytics: AnalyticsDispatcher,
) {
    private val disposables = CompositeDisposable()
    var view: ExpiryView? = null

    fun attach(view: ExpiryView) {
        this.view = view
        // Analytics failures are swallowed so they cannot stop the polling below.
        runCatching {
            analytics.trackEventSimple(AnalyticsEvents.manageStorageView)
            analytics.flush()
        }
        // Polls at once, then every 5 seconds. distinctUntilChanged re-renders only when the
        // breakdown differs from the previous one.
        Observable.interval(0L, 5L, TimeUnit.SECONDS)
            .flatMapSingle { CacheCleaner.getStorageBreakdownSingle(context) }
            .distinctUntilChanged()
            .subscribeObservableNextTracked(disposables, ::renderBreakdown)
    }

    fun detach() {
        // Once the view is cleared, results that still arrive are dropped by the null-safe view
        // calls.
        this.view = null
        disposables.clear()
    }

    fun startCountdown() {
        CacheCleaner.getCacheSizeSingle(context)
            .subscribeSingleTracked(disposables, ::onTick)
    }

    private fun onTick(millis: Long) {
        // A confirmation is asked for only when the value is positive. Zero or a negative value
        // does nothing.
        if (millis > 0L) view?.confirmClearCache(millis, ::refreshExpiry)
    }

    private fun refreshExpiry() {
        // This runs only after the user confirms through the view callback.
        CacheCleaner.measureAndClearCache(context)
            .subscribeSingleTracked(disposables) { (bytes, breakdown) -> onExpiryLoaded(bytes, breakdown) }
    }

    fun refreshOnResume() {
        view?.confirmClearData(::refreshTrialBadge)
    }

    private fun refreshTrialBadge() {
        CacheCleaner.clearAppDataCompletable(context).subscribeCompletableTracked(disposables)
    }

    private fun onExpiryLoaded(bytes: Long, breakdown: StorageBreakdown) {
        this.view?.showBytesCleared(bytes)
        renderBreakdown(breakdown)
    }

    fun renderBreakdown(breakdown: StorageBreakdown) {
        // A total of zero shows the empty state instead of a breakdown of zeros.
        if (breakdown.total == 0L) {
            this.view?.dismiss()
        } else {
            this.view?.showStorageUsage(breakdown.total, breakdown.used, breakdown.other)
        }
    }
}
