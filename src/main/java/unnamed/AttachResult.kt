/*
 * Pairs a TabWebView with a flag that says whether it was newly created.
 */
package unnamed

import com.galtetor.app.rewrite.redesign.browser.TabWebView

data class AttachResult(
    val webView: TabWebView,
    val wasCreated: Boolean
) {
    override fun toString(): String {
        return "PvAttachResult(webView=$webView, wasCreated=$wasCreated)"
    }
}
