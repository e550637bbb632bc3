/*
 * Holds a typed email address next to a corrected address, which is built by keeping the local
 * part and replacing the domain with the provider's domain part plus a top-level domain.
 */
package unnamed

data class PvEmailSuggestion(
    val provider: EmailProvider,
    val inputEmail: String,
    val inputQualifiedDomain: String,
    val suggestedEmail: String,
    val suggestedQualifiedDomain: String
) {
    companion object {

        fun createSuggestion(
            provider: EmailProvider,
            providerTld: String,
            inputEmail: String,
            inputQualifiedDomain: String
        ): PvEmailSuggestion {
            val localPart = inputEmail.substring(0, inputEmail.indexOf("@"))
            val inputWithCorrectedDomain = localPart + "@" + provider.domainPart + providerTld
            val qualifiedSuggestedDomain = provider.domainPart + providerTld
            return PvEmailSuggestion(
                provider,
                inputEmail,
                inputQualifiedDomain,
                inputWithCorrectedDomain,
                qualifiedSuggestedDomain
            )
        }
    }
}
