package unnamed

/** The announcement of a new labs feature. */
data class SyncScreen(val feature: BrowserModeType) : ScreenState()
