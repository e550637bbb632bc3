package unnamed

/**
 * Front-door redirect to the welcome screen, where a user with no verified login starts.
 */
object RedirectTarget : LabeledValue("Welcome")
