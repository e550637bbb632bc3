package com.galtetor.app.rewrite.redesign.browser

import android.graphics.Bitmap
import unnamed.BaseView2
import unnamed.BrowserTab
import unnamed.Tab

/**
 * The private browser screen as BrowserPresenter drives it: the visible tab and its page, the
 * tabs list with screenshots, the toolbar state and the menus.
 */
interface BrowserView : BaseView2 {
    fun showTab(tab: BrowserTab)
    fun setTabScreenshot(tabId: String, screenshot: Bitmap?)
    fun showTabsList(tabs: List<Tab>)
    fun setTabCount(count: Int)
    fun removeTab(tabId: String)
    fun closeTab(tabId: String)
    fun notifyTabsChanged()
    fun setScreenshot(screenshot: Bitmap?)
    fun loadUrl(url: String)
    fun updateUrl(url: String, isNewTab: Boolean, searchEngine: String)
    fun setSearchEngineName(engine: String)
    fun setNewTabMode(isNewTab: Boolean)
    fun showNewTabPage()
    fun hideNewTabPage()
    fun updateNavButtons(canGoBack: Boolean, canGoForward: Boolean)
    /** Back and forward availability of the visible page, or null when no page shows. */
    fun getNavState(): Pair<Boolean, Boolean>?
    fun showProgress(progress: Int)
    fun hideLoading()
    fun onRefreshComplete()
    fun exitFullscreen()
    fun shareUrl(url: String, title: String)
    fun showMenu()
    fun dismissMenu()
    fun showTabsMenu()
    fun goBack()
    fun openHistory()
    fun openDownloadsView()
    fun hideKeyboard()
    fun clearFocus()
    fun closeBrowser()
}
