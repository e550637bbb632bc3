package unnamed

/**
 * The labs welcome screen.
 */
data object LabsWelcomeScreen : ScreenState()
