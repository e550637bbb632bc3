package unnamed

/**
 * Front-door redirect to the rewrite home screen.
 */
object BlankRedirect : LabeledValue("Home")
