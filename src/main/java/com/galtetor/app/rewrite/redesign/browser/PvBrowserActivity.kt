/*
 * Hosts the private browser screen and its presenter, keeping one TabWebView per tab id in
 * WebViewTabCache and showing either the active page or the tabs grid, with tabsListShown
 * recording which one is up. A tab opens through setTabScreenshot, which makes or reuses the web
 * view, activates it and places it on screen, and then tells the presenter about it. showTab loads
 * or restores that active view. Page events come in through TabCallback and go to the presenter,
 * and after each page load the web view state is saved so it can be restored later. Toolbar,
 * menus, fullscreen video, screenshots, history lists and the image context menu are handled by
 * helper objects built in onCreate.
 */
package com.galtetor.app.rewrite.redesign.browser

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import java.io.File
import unnamed.BrowserActivityBinding
import unnamed.BrowserHistoryNavigator
import unnamed.BrowserImageFetcher
import unnamed.BrowserMenus
import unnamed.BrowserOmnibarController
import unnamed.BrowserTab
import unnamed.ImageContextMenu
import unnamed.Tab
import unnamed.TabSelectionListener
import unnamed.VideoFullscreenController
import unnamed.ViewUtils
import unnamed.WebViewScreenshot
import unnamed.WebViewTabCache
import unnamed.hide
import unnamed.isNewTabOrEmpty
import unnamed.show

/**
 * The private browser: one TabWebView per tab (WebViewTabCache), the omnibar toolbar at the
 * bottom, the tabs list, the action bar menus and fullscreen video. BrowserPresenter keeps tabs,
 * history, bookmarks and the search engine in the browser store; this screen shows them and
 * reports what the pages do.
 */
class PvBrowserActivity : PvBasePresenterPrivateActivity<BrowserView, BrowserPresenter>(), BrowserView,
    TabWebView.TabCallback, TabSelectionListener {

    companion object {
        /**
         * Returns a plain intent with no extras; every start opens a new tab from onCreate.
         */
        fun createIntent(context: Context): Intent = Intent(context, PvBrowserActivity::class.java)
    }

    private lateinit var binding: BrowserActivityBinding
    /**
     * Maps tab ids to live web views and tracks the active one; it is emptied in onDestroy.
     */
    private val tabManager = WebViewTabCache()
    /**
     * Gets this activity as its TabSelectionListener, so taps on tabs come back through
     * onTabSelected and onTabUnselected.
     */
    private val tabsAdapter = TabsAdapter(this)
    private lateinit var omnibar: BrowserOmnibarController
    private lateinit var menus: BrowserMenus
    private lateinit var fullscreen: VideoFullscreenController
    private lateinit var screenshots: WebViewScreenshot
    private lateinit var historyNavigator: BrowserHistoryNavigator
    private lateinit var contextMenu: ImageContextMenu
    /**
     * Is "google" until setSearchEngineName runs; showTab and setNewTabMode pass this value to the
     * omnibar.
     */
    private var searchEngine = "google"
    /** True while the tabs list shows instead of a page. */
    private var tabsListShown = false

    /**
     * Gives the image fetcher a downloads folder under the app cache directory.
     */
    override fun createPresenter(): BrowserPresenter = BrowserPresenter(
        App.settings.browserStore,
        App.settings.browserImageCache,
        App.appConfig,
        App.settings.importExportController,
        BrowserImageFetcher(File(cacheDir, "browser_downloads"), App.httpClient)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BrowserActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Makes sure the image cache folders exist before the history navigator and presenter use
        // the cache.
        App.settings.browserImageCache.ensureDirectories()

        menus = BrowserMenus(this, binding.actionBar, presenter, tabManager, App.settings.labsManager)
        // Reads tabsListShown through a lambda, so the controller always sees the current mode and
        // not the value at creation.
        fullscreen = VideoFullscreenController(binding, window, { tabsListShown }, presenter::markVideoFullscreen)
        screenshots = WebViewScreenshot(this, tabManager, binding)
        historyNavigator = BrowserHistoryNavigator(this, tabManager, App.settings.browserImageCache) { presenter.clearFocus() }
        contextMenu = ImageContextMenu(this, presenter::navigateToInput, presenter::openUrlInNewTab,
            presenter::saveCandidateImages) { presenter.hideKeyboard() }
        // Refresh and forward act on the active web view directly, while back goes through the
        // presenter.
        omnibar = BrowserOmnibarController(
            binding, this,
            onProcessInput = presenter::navigateToInput,
            onRefreshClick = {
                tabManager.activeWebView?.reload()
                presenter.onPageRefreshed()
            },
            onShowSearchEngineMenu = menus::showSearchEngineMenu,
            onBackClick = presenter::goBack,
            onBackLongClick = historyNavigator::showBackHistory,
            onForwardClick = { tabManager.activeWebView?.goForward() },
            onForwardLongClick = historyNavigator::showForwardHistory,
            onTabsClick = ::captureAndShowTabs,
            onTabsLongClick = presenter::showTabsMenu,
            onBrowsingOverflowClick = presenter::openBrowserMenu,
            onTabsListOverflowClick = menus::showShareMenu,
            onNewTabClick = presenter::openNewTab
        )
        omnibar.attachListeners()
        omnibar.showBrowseMode()

        binding.actionBar.tabs.setOnClickListener { presenter.showTabsMenu() }
        binding.actionBar.buttonOverflow.setOnClickListener { presenter.openBrowserMenu() }
        binding.actionBar.searchEngineContainer.setOnClickListener { menus.showSearchEngineMenu() }
        binding.tabsList.layoutManager = GridLayoutManager(this, 2)
        binding.tabsList.adapter = tabsAdapter

        // Every creation of the screen opens a fresh tab.
        presenter.openNewTab()
    }

    override fun onBackPressed() {
        // Checks in order: fullscreen exits first, then page history is used only while a page is
        // shown; with the tabs list up, back closes the browser even if the page has history.
        when {
            fullscreen.isFullscreen -> presenter.onFullscreenExit()
            tabManager.activeWebView?.canGoBack() == true && !tabsListShown -> presenter.goBack()
            else -> closeBrowser()
        }
    }

    override fun onDestroy() {
        // Releases every tab's web view before the activity is torn down.
        tabManager.clear()
        super.onDestroy()
    }

    /** Saves a picture of the page on screen for the tabs list, then shows the list. */
    private fun captureAndShowTabs() {
        // Saves the captured bitmap when there is one; if capture gives null, the presenter shows
        // the last stored picture instead.
        screenshots.captureScreenshot { bitmap ->
            if (bitmap != null) presenter.saveCurrentScreenshot(bitmap) else presenter.showCurrentScreenshot()
        }
    }

    // BrowserView

    override fun showTab(tab: BrowserTab) {
        // Needs an active web view, which setTabScreenshot sets; with none active, the call does
        // nothing.
        val webView = tabManager.activeWebView ?: return
        val state = tab.webViewStateData
        when {
            // Prefers saved web view state over loading the URL, and loads nothing for a new tab
            // or an empty URL.
            state != null -> webView.restoreState(bundleOf(*state.toList().toTypedArray()))
            !tab.url.isNewTabOrEmpty -> webView.loadUrl(tab.url)
        }
        updateUrl(tab.url.ifEmpty { "ks://newtab" }, tab.url.isNewTabOrEmpty, searchEngine)
        setNewTabMode(tab.url.isNewTabOrEmpty)
        if (tab.url.isNewTabOrEmpty) showNewTabPage() else hideNewTabPage()
    }

    override fun setTabScreenshot(tabId: String, screenshot: Bitmap?) {
        // Reuses the tab's web view if one exists; created reports whether a new one was made, and
        // the presenter receives that flag.
        val (webView, created) = tabManager.getOrCreate(tabId) {
            TabWebView(this).also {
                it.callback = this
                contextMenu.attachLongClickListener(it)
            }
        }
        tabManager.activate(tabId)
        // The tab's last picture stands behind the page until the page draws over it.
        binding.tabContentContainer.background = screenshot?.let { BitmapDrawable(resources, it) }
        // Detaches the web view from any earlier parent first, since Android throws when a view
        // that already has a parent is added.
        binding.tabContentContainer.removeAllViews()
        (webView.parent as? android.view.ViewGroup)?.removeView(webView)
        binding.tabContentContainer.addView(webView)
        // Switches from the tabs list to page mode before the presenter hears about the tab.
        tabsListShown = false
        binding.tabsGridContainer.hide()
        binding.tabContentContainer.show()
        omnibar.showBrowseMode()
        presenter.setCurrentTab(tabId, created)
    }

    /**
     * Hands the list to the adapter, which shows it in the two-column grid.
     */
    override fun showTabsList(tabs: List<Tab>) = tabsAdapter.submitList(tabs)

    override fun setTabCount(count: Int) {
        binding.tabCount.text = count.toString()
    }

    /**
     * Drops only the web view; closeTab drops it and also reopens the tab.
     */
    override fun removeTab(tabId: String) = tabManager.remove(tabId)

    /** Drops the tab's page and opens the tab again from the store. */
    override fun closeTab(tabId: String) {
        tabManager.remove(tabId)
        // Reopening the tab makes a new web view the next time setTabScreenshot runs for that id.
        presenter.reloadTab(tabId)
    }

    override fun notifyTabsChanged() = tabsAdapter.notifyDataSetChanged()

    /** Shows the tabs list; the picture is the page that was on screen. */
    override fun setScreenshot(screenshot: Bitmap?) {
        // Switches to list mode: the page and the new-tab page hide, and the omnibar goes to
        // search mode.
        tabsListShown = true
        binding.tabContentContainer.hide()
        binding.newTabPage.hide()
        binding.tabsGridContainer.show()
        omnibar.showSearchMode()
    }

    override fun loadUrl(url: String) {
        tabManager.activeWebView?.loadUrl(url)
    }

    override fun updateUrl(url: String, isNewTab: Boolean, searchEngine: String) {
        binding.omnibar.setUrl(url)
        binding.omnibar.updateSearchMode(isNewTab, searchEngine)
    }

    override fun setSearchEngineName(engine: String) {
        searchEngine = engine
        omnibar.searchEngine = engine
        binding.omnibar.setSearchEngine(engine)
    }

    override fun setNewTabMode(isNewTab: Boolean) = binding.omnibar.updateSearchMode(isNewTab, searchEngine)

    override fun showNewTabPage() {
        // Keeps the new-tab page from showing over the tabs list.
        if (tabsListShown) return
        binding.tabContentContainer.hide()
        binding.newTabPage.show()
    }

    override fun hideNewTabPage() {
        binding.newTabPage.hide()
        // Brings the page back only when the tabs list is not up.
        if (!tabsListShown) binding.tabContentContainer.show()
    }

    override fun updateNavButtons(canGoBack: Boolean, canGoForward: Boolean) {
        binding.buttonBack.isEnabled = canGoBack
        binding.buttonForward.isEnabled = canGoForward
    }

    /**
     * Gives back in first and forward in second, or null when no web view is active.
     */
    override fun getNavState(): Pair<Boolean, Boolean>? =
        tabManager.activeWebView?.let { it.canGoBack() to it.canGoForward() }

    override fun showProgress(progress: Int) {
        // Makes the bar visible again on every update, since hideLoading and onRefreshComplete
        // hide it.
        binding.progressBar.show()
        binding.progressBar.progress = progress
    }

    override fun hideLoading() = binding.progressBar.hide()

    override fun onRefreshComplete() = binding.progressBar.hide()

    override fun exitFullscreen() = fullscreen.exitFullscreen()

    override fun shareUrl(url: String, title: String) {
        // Shares the URL as plain text, using the page title both as the subject and as the
        // chooser title.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, url)
        startActivity(Intent.createChooser(send, title))
    }

    /**
     * Only refreshes the bookmark state in the menus.
     */
    override fun showMenu() = menus.checkBookmarkState()

    /** The popups close themselves once an item is picked. */
    override fun dismissMenu() = Unit

    override fun showTabsMenu() = menus.showTabsMenu()

    override fun goBack() {
        tabManager.activeWebView?.goBack()
    }

    override fun openHistory() = presenter.openHistory()

    override fun openDownloadsView() = presenter.openDownloads()

    override fun hideKeyboard() = ViewUtils.hideKeyboard(binding.omnibar.inputField, this)

    override fun clearFocus() = binding.omnibar.clearFocus()

    override fun closeBrowser() {
        // Records the session stats before the screen finishes.
        presenter.trackSessionStats()
        presenter.trackBrowserClosed()
        finish()
    }

    // TabWebView.TabCallback

    override fun onTitleChanged(url: String, title: String) = presenter.onTitleChanged(url, title)

    override fun onPageLoaded(url: String, historyTitle: String) {
        presenter.onPageLoaded(url, historyTitle)
        // Saves the active page's state into a Bundle and flattens it into a key-to-value map,
        // dropping null values; showTab later turns that map back into a Bundle through bundleOf.
        val state = Bundle()
        tabManager.activeWebView?.saveState(state)
        presenter.updateWebViewState(state.keySet().mapNotNull { key -> state.get(key)?.let { key to it } }.toMap())
    }

    override fun onProgressChanged(progress: Int) = presenter.onProgressChanged(progress)

    override fun onIconReceived(url: String, icon: Bitmap) = presenter.setFavicon(url, icon)

    override fun onNavigated(url: String) = presenter.clearFocus()

    override fun onScrollDirectionChanged(isScrollingDown: Boolean) {
        // Hides the toolbar while the page scrolls down and shows it again when it scrolls up.
        if (isScrollingDown) omnibar.hideToolbar() else omnibar.showToolbar()
    }

    override fun onTouchStart() {
        presenter.clearFocus()
        presenter.hideKeyboard()
    }

    /**
     * Stores where the touch landed for the long-press image menu to use.
     */
    override fun onTouchDownAt(x: Float, y: Float) = contextMenu.setLastTouchPosition(x, y)

    override fun onBackStateChanged(canGoBack: Boolean) = presenter.setCanGoBack(canGoBack)

    override fun onForwardStateChanged(canGoForward: Boolean) = presenter.setCanGoForward(canGoForward)

    override fun onUrlOpened(url: String) = presenter.openUrlInNewTab(url)

    /** Pages in the private browser get no camera, microphone or other device access. */
    override fun handlePermissionRequest(request: PermissionRequest) = request.deny()

    override fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) =
        fullscreen.enterFullscreen(view, callback)

    override fun hideCustomView() = presenter.onFullscreenExit()

    /** Pages can't read the vault's files, so file pickers are answered with nothing. */
    override fun chooseFile(filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        // Answers the page's file request with null at once.
        filePathCallback.onReceiveValue(null)
        return false
    }

    /** A crashed page is dropped and its tab opened again. */
    override fun onRenderCrashed(tabUrl: String) {
        // Closes and reopens the active tab; nothing happens when no tab is active.
        tabManager.activeTabId?.let(::closeTab)
    }

    // TabSelectionListener

    override fun onTabSelected(tab: Tab) = presenter.reloadTab(tab.browserTab.id)

    /**
     * Has the presenter close the tab whose id is given.
     */
    override fun onTabUnselected(tab: Tab) = presenter.closeTab(tab.browserTab.id)
}
