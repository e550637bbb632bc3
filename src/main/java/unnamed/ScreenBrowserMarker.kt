package unnamed

/**
 * The private browser.
 */
data object ScreenBrowserMarker : ScreenState()
