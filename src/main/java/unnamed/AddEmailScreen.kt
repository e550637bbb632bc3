package unnamed

/**
 * The screen that adds an email to the account.
 */
data object AddEmailScreen : ScreenState()
