package unnamed

import android.os.Bundle

/**
 * The browser bookmarks screen: lists the bookmarks with their favicons, hands a picked one back
 * to the browser (request 1026, as BrowserPresenter.openBookmarks asks) and deletes them.
 */
class BookmarksPresenter(
    private val browserRepository: BrowserStore,
    private val browserImageRepository: BrowserImageCache,
) : BasePresenter2<BookmarksView>(), ItemActionListener {

    override fun attachView(view: BookmarksView) {
        super.attachView(view)
        browserRepository.observeBookmarks().mapListObservable {
            BrowserBookmarkItem(it, browserImageRepository.getFavicon(it.url))
        }.subscribeObservableNextTracked(disposables) { view.showBookmarks(it) }
    }

    override fun onItemShared(item: BrowserBookmarkItem) = returnUrlResult(item.bookmark.url)

    override fun onItemOpened(item: BrowserBookmarkItem) = returnUrlResult(item.bookmark.url)

    override fun onItemRemoved(item: BrowserBookmarkItem) {
        browserRepository.removeBookmark(item.bookmark.id)
            .andThen(browserImageRepository.removeFaviconIfUnreferenced(item.bookmark.url))
            .subscribeTracked(disposables)
    }

    private fun returnUrlResult(url: String) {
        enabler.setScreenResult(1026, 1026, Bundle().apply { putString("BROWSER_URL", url) })
        view?.close()
    }
}
