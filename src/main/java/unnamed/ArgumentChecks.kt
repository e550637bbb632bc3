/*
 * Each check hands back its argument when it passes, so callers can wrap an expression inline.
 */
package unnamed

/** Argument checks that fail fast with IllegalArgumentException. */
object ArgumentChecks {
    @JvmStatic
    fun <T> checkNotNull(value: T?): T = requireNotNull(value) { "Argument must not be null" }

    @JvmStatic
    fun checkNotNullOrEmpty(value: String?): String {
        // Empty text fails just like null.
        require(!value.isNullOrEmpty()) { "Argument must not be null or empty" }
        return value
    }
}
