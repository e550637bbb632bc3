/*
 * View contract for a browser screen that opens a URL, toggles continue, and closes.
 */
package unnamed

interface WebBrowserView : BaseView {
    fun openUrl(url: String)
    fun setContinueEnabled(enabled: Boolean)
    fun close()
}
