package unnamed

/** An email provider whose domains the signup screen checks typed addresses against. */
data class EmailProvider(val name: String, val domainPart: String, val domainExtensions: Set<String>) {
    fun displayName(): String = name
}
