/*
 * Integer-coded rewrite modes. fromValue maps null or any unlisted value, such as 5, to UNKNOWN,
 * and isRewrite holds for values 1, 2 and 3.
 */
package unnamed

enum class RewriteMode(val value: Int) {

    UNKNOWN(-1),
    LEGACY(0),
    REWRITE(1),
    REWRITE_EXPERIMENT(2),
    REWRITE_MIGRATED(3);

    val isRewrite: Boolean
        get() = value == REWRITE.value || value == REWRITE_EXPERIMENT.value || value == REWRITE_MIGRATED.value

    override fun toString(): String {
        return "$name ($value)"
    }

    companion object {
        fun fromValue(value: Int?): RewriteMode {
            return values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}
