/*
 * Holds four referrer text fields as an immutable value with structural equality.
 */
package unnamed

data class InstallReferrerDetails(
    val source: String,
    val medium: String,
    val terms: String,
    val campaign: String
)
