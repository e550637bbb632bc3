package unnamed

/**
 * Front-door redirect that hands navigation to an ActivityNavigator.
 */
object NavigatorTarget : LabeledValue("Navigator")
