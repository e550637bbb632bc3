/*
 * Presenter that loads recent break-in attempts from a BreakInStore into a BreakinAttemptsView. It
 * shows them only when the view reports a pending attempt and the account has the BREAKIN_ALERTS
 * feature. Attaching triggers a refresh, and detaching marks everything read and closes the store.
 */
package unnamed

import io.reactivex.Single

class BreakInAlertsPresenter(private val accountManifest: Single<AccountManager2>,
                             private val dataSource: BreakInStore) : BasePresenter<BreakinAttemptsView>() {

    override fun attachView(view: BreakinAttemptsView) {
        super.attachView(view)
        refreshAttempts()
    }

    override fun detachView() {
        super.detachView()
        // close is passed as the subscription callback of markAllRead rather than called directly.
        dataSource.markAllRead().subscribeCompletable { dataSource.close() }
    }

    fun clearAttempts() {
        dataSource.clearAll().subscribeCompletableOnMain()
        // The view is emptied at once, without waiting for clearAll to finish.
        getView()?.setAttempts(emptyList())
    }

    fun showAttempt(attempt: BreakinAttempt) {
        getView()?.addAttempt(attempt)
    }

    fun deleteAttempt(attempt: BreakinAttempt) {
        dataSource.deleteAttempt(attempt).subscribeTracked(disposables) { refreshAttempts() }
    }

    fun refreshAttempts() {
        val view = getView() ?: return
        // blockingGet stalls the calling thread until the account Single emits.
        val showBreakinAttempts = view.hasPendingAttempt() && accountManifest.blockingGet().hasFeature(PremiumFeature2.BREAKIN_ALERTS)
        view.setStatus(showBreakinAttempts)
        if (!showBreakinAttempts) {
            view.setAttempts(emptyList())
        } else {
            dataSource.ensureOpen()
                    .flatMapObservable { dataSource -> dataSource.recent(limit = 15) }
                    .subscribeObservableNextTracked(disposables) {
                        if (showBreakinAttempts) {
                            view.setAttempts(it)
                        } else {
                            view.setAttempts(emptyList())
                        }
                    }
        }
    }
}
