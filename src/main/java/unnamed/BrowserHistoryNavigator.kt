/*
 * Lists the active tab's back or forward history in a dialog and moves the WebView to the chosen
 * entry. Each entry stores its step offset from the current index, so a pick passes straight to
 * navigateTo, which then calls onNavigated. The show methods do nothing when no tab is active.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity

class BrowserHistoryNavigator(
        private val activity: AppCompatActivity,
        private val tabManager: WebViewTabCache,
        private val browserImageRepository: BrowserImageCache,
        private val onNavigated: () -> Unit
) {

    fun showBackHistory() {
        val webView = tabManager.activeWebView ?: return
        val history = webView.copyBackForwardList()

        val current = history.currentIndex

        if (current > 0) {
            // Entries run from nearest to oldest. With current index 3 they are indexes 2, 1 and
            // 0, with offsets -1, -2 and -3.
            val items = (current - 1 downTo 0).map {
                val historyItem = history.getItemAtIndex(it)
                // A null title falls back to the url.
                NavStackItem(historyItem.title ?: historyItem.url, historyItem.url, it - current)
            }

            if (items.isNotEmpty()) {
                BrowserHistoryDialog(activity, items, browserImageRepository) { navigateTo(it) }.show()
            }
        }
    }

    fun showForwardHistory() {
        val webView = tabManager.activeWebView ?: return
        val history = webView.copyBackForwardList()

        val current = history.currentIndex

        if (current < history.size - 1) {
            // With 5 entries and current index 1, the entries are indexes 2, 3 and 4, with offsets
            // 1, 2 and 3.
            val items = (current + 1 until history.size).map {
                val historyItem = history.getItemAtIndex(it)
                NavStackItem(historyItem.title ?: historyItem.url, historyItem.url, it - current)
            }

            if (items.isNotEmpty()) {
                BrowserHistoryDialog(activity, items, browserImageRepository) { navigateTo(it) }.show()
            }
        }
    }

    fun navigateTo(steps: Int) {
        tabManager.activeWebView?.goBackOrForward(steps)
        // Called even when no WebView is active and nothing moved.
        onNavigated()
    }
}
