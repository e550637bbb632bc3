package unnamed

/**
 * Front-door redirect to the login screen for an account that must sign in again; the email may be null.
 */
data class LoginEvent(val email: String?) : LabeledValue("Login")
