package unnamed

/**
 * A NamedSource for the password reset flow.
 */
object PasswordResetSource : NamedSource("PasswordReset")
