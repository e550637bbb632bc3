/*
 * Maps integer error codes to named errors; fromCode returns UNKNOWN for any code with no match,
 * such as 7.
 */
package unnamed

enum class ErrorCode3(val code: Int) {
    MISSING_USER(0),
    NOT_OWNER(1),
    MISSING_COUCHBASE_ID(2),
    ALBUM_MISSING_OWNER(3),
    UNKNOWN(-1),
    NETWORK(-2);

    companion object {
        fun fromCode(code: Int): ErrorCode3 =
            entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
