/*
 * Declares the browser screen's view contract, covering navigation commands, page-load progress,
 * tab list display and selection, search-engine display and lifecycle hooks; the interface holds
 * no state itself.
 */
package com.galtetor.app.rewrite.redesign.browser

import android.graphics.Bitmap
import unnamed.BaseView2
import unnamed.BrowserTab
import unnamed.Tab

interface BrowserTabsView : BaseView2 {
    fun goBack()

    fun onForwardPressed()

    fun onRefresh()

    fun openUrl(url: String)

    fun hideProgress()

    fun setProgress(progress: Int)

    fun onHome()

    fun onMenuOpened()

    fun onBackPressed()

    fun showTabs(tabs: List<Tab>)

    fun updateTab(tab: BrowserTab)

    fun onDestroy2()

    fun setNewTabPage(isNewTabPage: Boolean)

    fun setSearchEngine(engine: String)

    fun onTabsListOpened()

    fun selectTab(tabId: String)

    fun hideTabs()

    fun onStart()

    fun onStop()

    fun onCloseAllTabs()

    fun onNewTab()

    /**
     * The result is nullable, so callers must handle having no navigation state at all.
     */
    fun getNavigationState(): Pair<Boolean, Boolean>?

    fun setTabCount(count: Int)

    /**
     * screenshot defaults to null, so a tab can be shown without a preview bitmap.
     */
    fun showTab(tabId: String, screenshot: Bitmap? = null)

    fun showUrlWithEngine(url: String, isNewTabPage: Boolean, searchEngine: String)

    fun updateTabInfo(url: String, title: String)

    fun showTabsList(activeTabScreenshot: Bitmap? = null)

    fun setNavigationState(canGoBack: Boolean, canGoForward: Boolean)

    fun showLoading()
}
