/*
 * Drives a tabbed in-app browser view. It mirrors the repository's tab list, tab count and search
 * engine into the view, and tracks the current tab, its back/forward flags and the last URL seen
 * per tab. Tab switches go through loadTab, which activates the tab in the repository and then
 * hands the view a screenshot. The view then calls setCurrentTab, which either loads the tab's
 * stored data or only refreshes the toolbar. Page callbacks persist state and history against
 * currentTabId and skip persistence while it is null. Background work is subscribed into
 * disposables, and downloaded images are imported and then deleted.
 */
package com.galtetor.app.rewrite.redesign.browser

import android.graphics.Bitmap
import android.webkit.CookieManager
import com.galtetor.core.rewrite.import_.ImportFile
import com.galtetor.core.rewrite.importexport.ImportExportController
import io.reactivex.Completable
import io.reactivex.Single
import java.net.URLEncoder
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsEvents
import unnamed.BasePresenter2
import unnamed.BrowserBookmarksScreen
import unnamed.BrowserDownloadedImage
import unnamed.BrowserImageCache
import unnamed.BrowserImageFetcher
import unnamed.BrowserSessionStats
import unnamed.BrowserStore
import unnamed.BrowserTab
import unnamed.DecoyMode
import unnamed.FromBrowser
import unnamed.Logger2
import unnamed.PvScreenBrowserSettings
import unnamed.ScreenBrowserHistory
import unnamed.Tab
import unnamed.isDomainLike
import unnamed.isNewTabOrEmpty
import unnamed.isWebUrl
import unnamed.mapListObservable
import unnamed.subscribeCompletableTracked
import unnamed.subscribeObservableNextTracked
import unnamed.subscribeSingleTracked
import unnamed.subscribeTracked

class BrowserPresenter(
    private val browserRepository: BrowserStore,
    private val browserImageRepository: BrowserImageCache,
    private val analytics: AnalyticsDispatcher,
    private val importExportManager: ImportExportController,
    private val imageDownloader: BrowserImageFetcher
) : BasePresenter2<BrowserView>() {

    /**
     * Set by setCurrentTab and cleared when a tab is closed; while null, page-load, state-saving,
     * duplicate and close-current calls return early.
     */
    private var currentTabId: String? = null
    /**
     * The two navigation flags are always pushed to the view together, so each setter also
     * re-sends the other flag's stored value.
     */
    private var canGoBack = false
    private var canGoForward = false
    /**
     * False from setCurrentTab until the repository replies in loadCurrentTab or reloadCurrentTab;
     * attachView uses it to fetch the tab again for a view that attaches before that reply.
     */
    private var tabDataLoaded = false
    /**
     * When true the view shows a still image rather than a live page, so picks from history or
     * bookmarks go through getTabByUrl and loadTab instead of loading into the current page.
     */
    private var isShowingScreenshot = false
    /**
     * Starts as "google" until getSearchEngine replies; it is passed to updateUrl, while
     * searchOrNavigate reads the engine from the repository again.
     */
    private var searchEngine = "google"
    // Session stats accumulated while the browser is open; reported by trackSessionStats().
    private val browserStats = BrowserSessionStats()
    // Last web URL seen per tab, used to skip repeated history entries.
    private val tabUrls = mutableMapOf<String, String>()

    /**
     * All three subscriptions are created on every attach and are tracked in disposables.
     */
    override fun attachView(browserView: BrowserView) {
        super.attachView(browserView)
        observeTabCount()
        observeSearchEngine()
        observeTabs()
        // Covers a tab chosen through setCurrentTab whose data reply has not yet set
        // tabDataLoaded, so the newly attached view still receives showTab.
        if (currentTabId != null && !tabDataLoaded) {
            loadCurrentTab()
        }
    }

    fun openHistory() {
        // The listener is registered before navigating so the result is delivered to it; a result
        // counts only when its code is 1026 and it carries a "BROWSER_URL" string.
        enabler.addResultListener(1025) { resultCode, data ->
            if (resultCode == 1026 && data != null) {
                val url = data.getString("BROWSER_URL")
                if (url != null) {
                    browserStats.usedHistory = true
                    // In screenshot mode there is no live page to load into, so the URL is
                    // resolved to a tab and activated instead.
                    if (isShowingScreenshot) {
                        whenViewAttached {
                            browserRepository.getTabByUrl(url).subscribeSingleTracked(disposables) { tab ->
                                isShowingScreenshot = false
                                loadTab(tab.id)
                            }
                        }
                    } else {
                        whenViewAttached {
                            view?.loadUrl(url)
                        }
                    }
                }
            }
        }
        enabler.navigateForResult(ScreenBrowserHistory, 1025)
    }

    /**
     * Works like openHistory but uses request code 1026 and sets usedBookmarks.
     */
    fun openBookmarks() {
        enabler.addResultListener(1026) { resultCode, data ->
            if (resultCode == 1026 && data != null) {
                val url = data.getString("BROWSER_URL")
                if (url != null) {
                    browserStats.usedBookmarks = true
                    if (isShowingScreenshot) {
                        whenViewAttached {
                            browserRepository.getTabByUrl(url).subscribeSingleTracked(disposables) { tab ->
                                isShowingScreenshot = false
                                loadTab(tab.id)
                            }
                        }
                    } else {
                        whenViewAttached { view?.loadUrl(url) }
                    }
                }
            }
        }
        enabler.navigateForResult(BrowserBookmarksScreen, 1026)
    }

    fun observeTabs() {
        // Each emission rebuilds every item through buildTabItem, which reads favicon and
        // screenshot data for each tab.
        browserRepository.observeTabs()
            .mapListObservable { tab -> buildTabItem(tab) }
            .subscribeObservableNextTracked(disposables) { tabs -> view?.showTabsList(tabs) }
    }

    fun observeTabCount() {
        // The count is also stored in browserStats so the session summary reports the latest
        // value.
        browserRepository.observeTabCount().subscribeObservableNextTracked(disposables) { count ->
            browserStats.tabsOpen = count
            view?.setTabCount(count)
        }
    }

    fun observeSearchEngine() {
        browserRepository.getSearchEngine().subscribeSingleTracked(disposables) { engine ->
            searchEngine = engine
            view?.setSearchEngineName(engine)
        }
    }

    fun openNewTab() {
        analytics.trackEventSimple(AnalyticsEvents.browserTabNew)
        browserRepository.getActiveTab().subscribeSingleTracked(disposables) { tab ->
            isShowingScreenshot = false
            loadTab(tab.id)
        }
    }

    fun openUrlInNewTab(url: String) {
        analytics.trackEventSimple(AnalyticsEvents.browserTabNew)
        browserRepository.getTabByUrl(url).subscribeSingleTracked(disposables) { tab ->
            isShowingScreenshot = false
            loadTab(tab.id)
        }
    }

    /**
     * The URL is captured before the tabUrls entry is removed so that the favicon check can still
     * use it after the close completes.
     */
    fun closeCurrentTab() {
        val tabId = currentTabId ?: return
        val closingUrl = tabUrls[tabId]
        analytics.trackEventSimple(AnalyticsEvents.browserTabClose)
        // Cleared at once so that page callbacks arriving during the close do not save state to
        // the closing tab.
        currentTabId = null
        // Screenshot deletion runs alongside closeTab, not after it.
        browserImageRepository.deleteScreenshots(tabId).subscribeTracked(disposables)
        // View updates wait for the repository close, after which the browser is left in
        // screenshot mode.
        browserRepository.closeTab(tabId).subscribeTracked(disposables, onComplete = {
            if (closingUrl != null) browserImageRepository.removeFaviconIfUnreferenced(closingUrl).subscribeTracked(disposables)
            tabUrls.remove(tabId)
            isShowingScreenshot = true
            view?.removeTab(tabId)
            view?.notifyTabsChanged()
        })
    }

    /**
     * The view entry is removed immediately. The tab is read first so its URL is available for the
     * favicon check, which runs only after both the close and the screenshot deletion complete.
     */
    fun closeTab(tabId: String) {
        analytics.trackEventSimple(AnalyticsEvents.browserTabClose)
        if (tabId == currentTabId) {
            currentTabId = null
        }
        tabUrls.remove(tabId)
        view?.removeTab(tabId)
        browserRepository.getTabById(tabId).flatMapCompletable { tab ->
            browserRepository.closeTab(tabId)
                .andThen(browserImageRepository.deleteScreenshots(tabId))
                .doOnComplete { browserImageRepository.removeFaviconIfUnreferenced(tab.url).subscribeTracked(disposables) }
        }.subscribeTracked(disposables)
    }

    fun loadTabList() {
        // Removes every tab from the view and from tabUrls, clears all screenshots, and passes the
        // result of getBlockedHosts to purgeOrphanedFavicons.
        browserRepository.getAllTabs().subscribeSingleTracked(disposables) { tabs ->
            tabs.forEach { tabUrls.remove(it.id); view?.removeTab(it.id) }
            browserImageRepository.clearScreenshots().subscribeTracked(disposables)
            browserRepository.getBlockedHosts()
                .flatMapCompletable(browserImageRepository::purgeOrphanedFavicons)
                .subscribeTracked(disposables)
        }
    }

    fun duplicateCurrentTab() {
        val tabId = currentTabId ?: return
        analytics.trackEventSimple(AnalyticsEvents.browserTabNew)
        // restoreTab receives the current tab's stored record, and the tab it returns becomes the
        // one loaded.
        browserRepository.getTabById(tabId).flatMap(browserRepository::restoreTab)
            .subscribeSingleTracked(disposables) { newTab ->
                isShowingScreenshot = false
                loadTab(newTab.id)
            }
    }

    /**
     * A new tab starts with both navigation flags false and is shown in full. An existing tab
     * takes its flags from the view's getNavState pair (first is back, second is forward), keeps
     * its previous flags when that is null, and only has its toolbar refreshed.
     */
    fun setCurrentTab(tabId: String, wasCreated: Boolean) {
        currentTabId = tabId
        tabDataLoaded = false
        if (wasCreated) {
            canGoBack = false
            canGoForward = false
            view?.updateNavButtons(canGoBack, canGoForward)
            loadCurrentTab()
        } else {
            val state = view?.getNavState()
            if (state != null) {
                canGoBack = state.first
                canGoForward = state.second
            }
            view?.updateNavButtons(canGoBack, canGoForward)
            reloadCurrentTab()
        }
    }

    fun saveCurrentScreenshot(bitmap: Bitmap) {
        // With no current tab this falls back to showCurrentScreenshot, which then shows a null
        // bitmap.
        val tabId = currentTabId ?: return showCurrentScreenshot()
        browserImageRepository.saveScreenshot(tabId, bitmap).subscribeTracked(disposables) {
            isShowingScreenshot = true
            view?.setScreenshot(bitmap)
        }
    }

    /**
     * Saves without changing the view or the screenshot flag.
     */
    fun saveScreenshot(tabId: String, bitmap: Bitmap) {
        browserImageRepository.saveScreenshot(tabId, bitmap).subscribeTracked(disposables)
    }

    fun reloadTab(tabId: String) {
        isShowingScreenshot = false
        // The cached screenshot is handed to loadTab so the view can show it once activation
        // completes.
        loadTab(tabId, browserImageRepository.getScreenshot(tabId))
    }

    fun onRefreshTapped() {
        analytics.trackEventSimple(AnalyticsEvents.browserTabSwitch)
        browserRepository.getActiveTab().map { it.id }.subscribeSingleTracked(disposables) { view?.closeTab(it) }
    }

    fun onPageLoaded(url: String, title: String) {
        val tabId = currentTabId ?: return
        val previous = tabUrls[tabId]
        if (url == previous) return
        // The URL is stored even when it is not recorded, so a repeated non-web URL is also
        // dropped.
        tabUrls[tabId] = url
        if (isRecordableUrl(url)) {
            addToHistory(title, url)
            browserStats.pagesVisited += 1
        }
    }

    fun onPageRefreshed() {
        browserStats.refreshCount += 1
        analytics.trackEventSimple(AnalyticsEvents.browserRefresh)
        view?.onRefreshComplete()
    }

    fun onProgressChanged(progress: Int) {
        // Values of 100 and above hide the indicator instead of showing progress.
        if (progress < 100) view?.showProgress(progress) else view?.hideLoading()
    }

    // Only web pages are recorded in history; internal, data and script URLs are skipped.
    fun isRecordableUrl(url: String): Boolean {
        return !url.startsWith("about:") && !url.startsWith("data:") &&
                !url.startsWith("javascript:") && !url.startsWith("ks://") &&
                url.isNotBlank()
    }

    fun navigateToInput(input: String) {
        if (input.startsWith("ks://")) return
        val url = when {
            input.startsWith("http://") || input.startsWith("https://") -> input
            isDomainLike(input) -> "https://$input"
            else -> null
        }
        if (url != null && url.isWebUrl) {
            view?.loadUrl(url)
        } else {
            searchOrNavigate(input)
        }
    }

    fun onTitleChanged(url: String, title: String) {
        // Persists the title and URL, then the single isNewTabOrEmpty result chooses both the
        // toolbar mode and whether the new-tab page is visible.
        saveWebViewState(title, url, null)
        view?.updateUrl(url, url.isNewTabOrEmpty, searchEngine)
        view?.setNewTabMode(url.isNewTabOrEmpty)
        if (url.isNewTabOrEmpty) view?.showNewTabPage() else view?.hideNewTabPage()
    }

    fun updateWebViewState(webViewState: Map<String, Any>) {
        saveWebViewState(null, null, webViewState)
    }

    /**
     * Any of the three values may be null; updateWebViewState passes only the web view state this
     * way.
     */
    fun saveWebViewState(title: String?, url: String?, webViewState: Map<String, Any>?) {
        val tabId = currentTabId ?: return
        browserRepository.saveTabState(tabId, title, url, webViewState).subscribeTracked(disposables) {}
    }

    fun fetchCandidateImages(
        candidateUrls: List<String>,
        userAgent: String?,
        refererUrl: String?
    ): Single<BrowserDownloadedImage> {
        // For each candidate URL the downloader is given the WebView cookie store's cookies, so
        // requests carry the page's session.
        return imageDownloader.loadImageAsync(candidateUrls, userAgent, refererUrl) { url ->
            CookieManager.getInstance().getCookie(url)
        }
    }

    fun saveCandidateImages(candidateUrls: List<String>, userAgent: String?, refererUrl: String?) {
        // doFinally deletes the temporary file whether the import succeeds or fails. The
        // saved-photo event is sent only on completion, and errors are logged.
        fetchCandidateImages(candidateUrls, userAgent, refererUrl)
            .flatMapCompletable { downloadedImage ->
                Completable.fromAction {
                    importDownloadedFile(downloadedImage)
                }.doFinally {
                    downloadedImage.file.delete()
                }
            }
            .subscribeCompletableTracked(
                disposables,
                onComplete = {
                    analytics.trackEventSimple(AnalyticsEvents.browserPhotoSaved)
                },
                onError = { throwable ->
                    Logger2.ErrorLogger.log(throwable, "Failed to save browser image to Galtetor.")
                }
            )
    }

    /**
     * Describes the downloaded file by its URI, absolute path, byte length and reported MIME type.
     */
    fun importDownloadedFile(downloadedImage: BrowserDownloadedImage) {
        val importFile = ImportFile(
            uri = downloadedImage.file.toURI().toString(),
            filePath = downloadedImage.file.absolutePath,
            size = downloadedImage.file.length(),
            mimeType = downloadedImage.mimeType
        )
        // blockingAwait holds the calling thread until the import finishes and rethrows its error,
        // which lets the enclosing fromAction complete or fail with the import.
        importExportManager.importItemAt(FromBrowser, importFile, null, DecoyMode.REAL).blockingAwait()
    }

    fun onFullscreenExit() {
        view?.exitFullscreen()
    }

    /**
     * Does nothing for a null URL, and the URL doubles as the title when none is given.
     */
    fun shareLink(url: String?, title: String?) {
        url ?: return
        analytics.trackEventSimple(AnalyticsEvents.browserSiteShare)
        view?.shareUrl(url, title ?: url)
    }

    fun addToHistory(title: String, url: String) {
        // Each recordable page visit from onPageLoaded is stored through addFavorite.
        browserRepository.addFavorite(title, url).subscribeTracked(disposables)
    }

    fun toggleBookmark(title: String, url: String, isCurrentlyBookmarked: Boolean) {
        // Takes one snapshot of the bookmarks and removes every entry whose URL matches. With no
        // match, merge of an empty list completes at once.
        if (isCurrentlyBookmarked) {
            browserRepository.observeBookmarks().firstOrError()
                .flatMapCompletable { bookmarks -> Completable.merge(bookmarks.filter { it.url == url }.map { browserRepository.removeBookmark(it.id) }) }
                .subscribeTracked(disposables)
        } else {
            browserRepository.addBookmark(title, url).subscribeTracked(disposables)
            // The bookmarked event is sent only when adding.
            analytics.trackEventSimple(AnalyticsEvents.browserBookmarked)
        }
    }

    fun setFavicon(url: String, icon: Bitmap) {
        storeFavicon(url, icon)
    }

    fun storeFavicon(url: String, bitmap: Bitmap) {
        // An empty URL is skipped, so no favicon is stored under an empty key.
        if (url.isNotEmpty()) {
            browserImageRepository.saveFavicon(url, bitmap).subscribeTracked(disposables)
        }
    }

    fun setCanGoBack(canGoBack: Boolean) {
        this.canGoBack = canGoBack
        view?.updateNavButtons(canGoBack, canGoForward)
    }

    fun setCanGoForward(canGoForward: Boolean) {
        this.canGoForward = canGoForward
        view?.updateNavButtons(canGoBack, canGoForward)
    }

    fun checkBookmarked(url: String, callback: (Boolean) -> Unit) {
        // The result goes to the caller's callback rather than to the view.
        browserRepository.isBookmarked(url).subscribeSingleTracked(disposables) { bookmarked -> callback(bookmarked) }
    }

    fun markVideoFullscreen() {
        browserStats.videoFullscreen = true
    }

    fun markLandscapeRotation() {
        browserStats.landscapeRotation = true
    }

    /**
     * Sends the current counters as one event and does not reset them, so a second call reports
     * the accumulated totals.
     */
    fun trackSessionStats() {
        analytics.dispatchEvent(
            AnalyticsEvents.browserSessionSummary, mapOf(
                "tabs open" to browserStats.tabsOpen,
                "time in browser" to browserStats.timeInBrowser,
                "pages visited" to browserStats.pagesVisited,
                "used bookmarks" to browserStats.usedBookmarks,
                "used history" to browserStats.usedHistory,
                "refresh count" to browserStats.refreshCount,
                "video fullscreen" to browserStats.videoFullscreen,
                "landscape rotation" to browserStats.landscapeRotation
            )
        )
    }

    fun trackBrowserClosed() {
        analytics.trackEventSimple(AnalyticsEvents.browserClose)
    }

    fun openBrowserMenu() {
        view?.showMenu()
    }

    fun hideMenu() {
        view?.dismissMenu()
    }

    fun goBack() {
        view?.goBack()
    }

    fun showTabsMenu() {
        view?.showTabsMenu()
    }

    fun showHistory() {
        view?.openHistory()
    }

    fun hideKeyboard() {
        view?.hideKeyboard()
    }

    fun clearFocus() {
        view?.clearFocus()
    }

    fun hideTabs() {
        view?.showMenu()
    }

    fun showDownloads() {
        view?.openDownloadsView()
    }

    fun closeBrowser() {
        view?.closeBrowser()
    }

    fun openDownloads() {
        enabler.navigateTo(PvScreenBrowserSettings)
    }

    fun changeSearchEngine(engine: String) {
        // The field and the view change only after the repository has saved the new engine.
        browserRepository.setSearchEngine(engine).subscribeTracked(disposables) {
            searchEngine = engine
            view?.setSearchEngineName(engine)
        }
    }

    fun loadCurrentTab() {
        currentTabId?.let { tabId ->
            browserRepository.getTabById(tabId).subscribeSingleTracked(disposables) { tab ->
                if (tab.url.isNotEmpty() && !tab.url.startsWith("ks://")) {
                    tabUrls[tabId] = tab.url
                }
                view?.showTab(tab)
                // Set even if no view is attached at reply time.
                tabDataLoaded = true
            }
        }
    }

    fun reloadCurrentTab() {
        currentTabId?.let { tabId ->
            browserRepository.getTabById(tabId).subscribeSingleTracked(disposables) { tab ->
                var reloadUrl = tab.url.ifEmpty { "ks://newtab" }
                view?.updateUrl(reloadUrl, reloadUrl.isNewTabOrEmpty, searchEngine)
                view?.setNewTabMode(reloadUrl.isNewTabOrEmpty)
                if (reloadUrl.isNewTabOrEmpty) view?.showNewTabPage() else view?.hideNewTabPage()
                if (tab.url.isNotEmpty() && !tab.url.startsWith("ks://")) {
                    tabUrls[tabId] = tab.url
                }
                tabDataLoaded = true
            }
        }
    }

    fun loadTab(tabId: String, screenshot: Bitmap? = null) {
        // The view receives the screenshot, null by default, only after the repository has
        // activated the tab.
        browserRepository.activateTab(tabId).subscribeTracked(disposables, onComplete = {
            view?.setTabScreenshot(tabId, screenshot)
        })
    }

    fun showCurrentScreenshot() {
        isShowingScreenshot = true
        // Shows null when there is no current tab.
        val bitmap = currentTabId?.let { browserImageRepository.getScreenshot(it) }
        view?.setScreenshot(bitmap)
    }

    /**
     * Pages for new or empty tabs get no screenshot. The item's timestamp is the screenshot file's
     * last-modified time, or 0 when there is no file.
     */
    fun buildTabItem(tab: BrowserTab): Tab {
        val isNewTab = tab.url.isNewTabOrEmpty
        val screenshot = if (!isNewTab) browserImageRepository.existingScreenshotFile(tab.id) else null
        return Tab(
            tab,
            browserImageRepository.getFavicon(tab.url),
            screenshot,
            screenshot?.lastModified() ?: 0L
        ).apply {
            // The cached bitmap is set after construction, separately from the file passed to the
            // constructor.
            this.screenshot = if (!isNewTab) browserImageRepository.getCachedScreenshot(tab.id) else null
        }
    }

    fun searchOrNavigate(query: String) {
        browserRepository.getSearchEngine().subscribeSingleTracked(disposables) { engine ->
            val encoded = URLEncoder.encode(query, "UTF-8")
            // Any engine name other than the three listed, including "google", uses Google search.
            val url = when (engine) {
                "bing" -> "https://www.bing.com/search?q=$encoded"
                "duckduckgo" -> "https://duckduckgo.com/?q=$encoded"
                "yahoo" -> "https://search.yahoo.com/search?p=$encoded"
                else -> "https://www.google.com/search?q=$encoded"
            }
            view?.loadUrl(url)
        }
    }
}
