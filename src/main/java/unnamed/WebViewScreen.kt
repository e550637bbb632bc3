package unnamed

/** A web page shown in the app's own web view. */
data class WebViewScreen(val config: WebViewConfig) : ScreenState()
