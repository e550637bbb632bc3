package unnamed

/**
 * Front-door redirect to the login screen, carrying the email.
 */
data class LoginEvent(
    val email: String?
) : LabeledValue("Login")
