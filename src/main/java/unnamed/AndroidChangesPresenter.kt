/*
 * Keeps the page index, a read flag and the agreement, and recomputes Continue from them after
 * each change. attachView shows the current page and starts its timer. Each Continue click
 * advances a page and restarts the timer, except on the last page, where it logs the viewed event
 * and closes the view.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Walks the user through the pages about Android's storage changes. Continue is enabled once a
 * page has been shown for [PAGE_MILLIS]; on the last page it needs the agreement as well, and it
 * then closes the screen.
 */
class AndroidChangesPresenter(private val analytics: AnalyticsDispatcher) : BasePresenter<AndroidChangesView>() {
    private var page = 0
    private var agreed = false
    private var pageTimer: Disposable? = null
    private var pageRead = false

    /**
     * Pages run from 0 to LAST_PAGE, so there are five pages, and the last one never gets a timer.
     */
    private val isLastPage get() = page == LAST_PAGE

    override fun attachView(view: AndroidChangesView) {
        super.attachView(view)
        view.showPage(page)
        startPage()
    }

    override fun detachView() {
        // Drops a pending timer. Re-attaching calls startPage again, so the current page restarts
        // a full timer.
        pageTimer?.dispose()
        super.detachView()
    }

    private fun startPage() {
        pageRead = false
        updateContinue()
        // The last page counts as read at once, so only the agreement gates Continue there.
        if (isLastPage) {
            view?.hideProgress()
            pageRead = true
            updateContinue()
            return
        }
        view?.updateProgress(PAGE_MILLIS)
        // Disposing the previous page's timer first keeps it from marking this page read early.
        pageTimer?.dispose()
        pageTimer = Observable.timer(PAGE_MILLIS, TimeUnit.MILLISECONDS)
            .observeOnMainObservable()
            .subscribe {
                pageRead = true
                updateContinue()
            }
    }

    private fun updateContinue() {
        view?.setContinueEnabled(pageRead && (!isLastPage || agreed))
    }

    fun setAgreed(agreed: Boolean) {
        this.agreed = agreed
        updateContinue()
    }

    fun continueClicked() {
        if (isLastPage) {
            analytics.trackEventSimple(AnalyticsEvents.ANDROID_CHANGES_VIEWED)
            view?.close()
        } else {
            page++
            view?.animateToNextPage()
            startPage()
        }
    }

    fun secondaryClicked() {
        view?.openWebPage(LEARN_MORE_URL)
    }

    companion object {
        private const val LAST_PAGE = 4
        private const val PAGE_MILLIS = 5000L
        private const val LEARN_MORE_URL = "https://developer.android.com/about/versions/11/privacy/storage"
    }
}
