package unnamed

/**
 * Per-account exceptions to the payment checks. No account record holds a setting that lets a
 * purchase skip the server's check, so a stored valid purchase is always verified again.
 */
object AccountChecks {
    @Suppress("UNUSED_PARAMETER")
    fun shouldSkipVerification(accountManifest: AccountManifest): Boolean = false
}
