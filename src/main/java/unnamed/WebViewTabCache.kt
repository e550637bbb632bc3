package unnamed

import com.galtetor.app.rewrite.redesign.browser.TabWebView

/**
 * The browser's WebViews, one per tab id, kept while the browser screen lives. The active one is
 * the tab on screen; only it may show JavaScript dialogs.
 */
class WebViewTabCache {
    private val webViews = LinkedHashMap<String, TabWebView>()
    var activeTabId: String? = null
        private set

    val activeWebView: TabWebView? get() = activeTabId?.let { webViews[it] }

    /** The tab's WebView and whether it was created by this call. */
    fun getOrCreate(tabId: String, create: () -> TabWebView): Pair<TabWebView, Boolean> =
        webViews[tabId]?.let { it to false } ?: create().also { webViews[tabId] = it }.let { it to true }

    fun activate(tabId: String) {
        activeTabId = tabId
        webViews.forEach { (id, webView) -> webView.activeTab = id == tabId }
    }

    /** Forgets the tab's WebView and destroys it. */
    fun remove(tabId: String) {
        if (tabId == activeTabId) activeTabId = null
        webViews.remove(tabId)?.destroy()
    }

    fun clear() = webViews.keys.toList().forEach(::remove)
}

/** The tab WebViews under the name the browser menus give them. */
typealias TabManager = WebViewTabCache
