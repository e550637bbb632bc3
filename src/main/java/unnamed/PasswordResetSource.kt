package unnamed

/**
 * A redirect for the password reset flow.
 */
object PasswordResetSource : LabeledValue("PasswordReset")
