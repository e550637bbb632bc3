/*
 * Enumerates error kinds, each tied to an integer code.
 */
package unnamed

enum class ErrorCode(val code: Int) {
    MISSING_USER(0),
    NOT_OWNER(1),
    MISSING_COUCHBASE_ID(2),
    ALBUM_MISSING_OWNER(3),
    UNKNOWN(-1),
    NETWORK(-2);

    companion object {
        /**
         * Any unmatched code, such as 7, yields UNKNOWN.
         */
        fun fromCode(code: Int): ErrorCode {
            return ErrorCode.entries
                .firstOrNull { it.code == code } ?: UNKNOWN
        }
    }
}
