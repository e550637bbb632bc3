/*
 * Streams history entries paired with their cached favicons to the view while attached, and clears
 * or deletes history with favicon cleanup afterwards. Every subscription is tracked in
 * disposables.
 */
package unnamed

import android.os.Bundle

class BrowserPresenter2(
    val browserRepository: BrowserStore,
    val browserImageRepository: BrowserImageCache,
) : BasePresenter2<HistoryView>() {

    override fun attachView(view: HistoryView) {
        super.attachView(view)

        browserRepository.observeHistory().mapListObservable {
            PvBrowserHistoryItem(history = it, faviconFile = browserImageRepository.getFavicon(it.url))
        }.subscribeObservableNextTracked(disposables) {
            view.showHistory(it)
        }
    }

    fun clearData() {
        browserRepository.clearHistory()
            .subscribeTracked(disposables) {
                // The favicon purge for blocked hosts starts only after clearHistory completes, so
                // the view is emptied first; view may be null by then.
                view?.showHistory(emptyList())

                browserRepository.getBlockedHosts()
                    .flatMapCompletable {
                        browserImageRepository.purgeOrphanedFavicons(it)
                    }
                    .subscribeTracked(disposables)
            }
    }

    fun deleteHistory(history: BrowserHistory) {
        browserRepository.deleteHistoryEntry(history.id)
            .andThen(browserImageRepository.removeFaviconIfUnreferenced(history.url))
            .subscribeTracked(disposables)
    }

    fun returnUrlResult(url: String) {
        val result = Bundle().apply {
            putString("BROWSER_URL", url)
        }
        // Passes the bundle with the fixed codes shown before closing the view.
        enabler.setScreenResult(1025, 1026, result)
        view?.close()
    }
}
