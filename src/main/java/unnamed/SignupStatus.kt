/*
 * Signup states keyed by integer codes 0 to 10. Completed states count as migrated, while started,
 * migrating, paused and error count as migrating. The four earliest states count as neither.
 */
package unnamed

enum class SignupStatus(val statusCode: Int) {
    NONE(0),
    CONSENT(1),
    SWITCHBOARD_CONSTRAINTS(2),
    STORAGE_VALIDATION(3),
    STARTED(4),
    MIGRATING(5),
    PAUSED(6),
    COMPLETED(7),
    COMPLETED_NEW_SIGNUP(8),
    COMPLETED_NEW_LOGIN(9),
    ERROR(10),
    ;

    val isMigrated: Boolean
        get() = when (this) {
            COMPLETED_NEW_SIGNUP, COMPLETED_NEW_LOGIN, COMPLETED -> true
            else -> false
        }

    val isMigrating: Boolean
        get() = when (this) {
            STARTED, MIGRATING, PAUSED, ERROR -> true
            else -> false
        }

    companion object {
        /**
         * Unknown codes such as 11 or -1 fall back to NONE instead of throwing.
         */
        fun fromStatusCode(code: Int): SignupStatus =
            values().firstOrNull { it.statusCode == code }
                ?: NONE
    }
}
