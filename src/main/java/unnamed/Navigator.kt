package unnamed

/** The screen navigator under another name (see ScreenNavigator). */
typealias Navigator = ScreenNavigator
