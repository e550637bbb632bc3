package unnamed

/** The screen destination base under the other names the screens extend (see ScreenState). */
typealias PvScreen = ScreenState

typealias PvScreenState = ScreenState

typealias BaseViewModel = ScreenState

typealias BaseViewModelKey = ScreenState
