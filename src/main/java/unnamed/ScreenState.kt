package unnamed

/**
 * A destination that a ScreenNavigator opens; ActivityNavigator maps each one to an activity or a
 * dialog.
 */
abstract class ScreenState

typealias Screen = ScreenState
