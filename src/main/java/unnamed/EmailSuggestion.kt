package unnamed

/** A typed address one edit away from a provider's domain, and the address it probably meant. */
data class EmailSuggestion(
    val provider: EmailProvider,
    val inputEmail: String,
    val inputQualifiedDomain: String,
    val suggestedQualifiedDomain: String,
    val suggestedEmail: String
) {
    companion object {
        /** [email]'s domain [domain] replaced by the provider's domain with [extension]. */
        fun create(provider: EmailProvider, extension: String, email: String, domain: String): EmailSuggestion {
            val suggestedDomain = provider.domainPart + extension
            return EmailSuggestion(provider, email, domain, suggestedDomain, email.substringBefore('@') + "@" + suggestedDomain)
        }
    }
}
