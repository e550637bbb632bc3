package unnamed

/**
 * Front-door result when no flow chose a redirect.
 */
object DefaultRedirect : LabeledValue("Default")
