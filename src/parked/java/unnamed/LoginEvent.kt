package unnamed

/**
 * An [Event] for a login, carrying the email.
 */
data class Login(
    val email: String?
) : Event("Login")
