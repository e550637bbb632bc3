/*
 * Shows history entries, each copied with a favicon taken from the image cache, and on goBack
 * passes the step count to the view before closing it.
 */
package unnamed

class HistoryPresenter(
    private val historyItems: List<NavStackItem>,
    private val browserImageRepository: BrowserImageCache
) : BasePresenter2<AlbumMenuView>() {

    override fun attachView(view: AlbumMenuView) {
        super.attachView(view)
        view.showItems(historyItems.map { historyItem ->
            historyItem.copy(faviconFile = browserImageRepository.getFavicon(historyItem.url))
        })
    }

    fun goBack(steps: Int) {
        view?.showSteps(steps)
        view?.close()
    }
}
