/*
 * Translates stored numeric stage values back to LoginStage; any unmatched number, such as 3,
 * yields INITIAL.
 */
package unnamed

enum class LoginStage(
    val value: Long
) {
    INITIAL(value = 0),
    EMAIL_SUBMITTED(value = 1),
    VERIFIED(value = 2),
    RELOGIN(value = 4);

    companion object {
        fun fromValue(value: Long): LoginStage =
            values().firstOrNull { it.value== value } ?: INITIAL
    }
}
