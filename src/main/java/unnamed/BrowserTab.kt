package unnamed

/** One browser tab as the browser screen shows it; webViewStateData is the saved WebView state. */
data class BrowserTab(
    val id: String,
    val title: String,
    val url: String,
    val webViewStateData: Map<String, Any>? = null,
    val lastAccessTime: Long? = null,
    val createdAt: Long? = null
)
