package unnamed

/**
 * Contract for a view that a presenter drives: load a URL, toggle enabled state, close.
 */
interface WebBrowserView : BaseView {
    fun openUrl(url: String)
    fun setEnabled2(enabled: Boolean)
    fun close()
}
