/*
 * Maps numeric error codes to named constants: codes 0 to 13 are specific failures, while -1 and
 * -2 stand for unknown and network errors.
 */
package unnamed

public enum class ErrorCode2(public val code: Int) {
    MISSING_USER(0),
    NOT_OWNER(1),
    MISSING_COUCHBASE_ID(2),
    ALBUM_MISSING_OWNER(3),
    NOT_A_MEMBER(4),
    MISSING_PARAMS(5),
    INVALID_PARAMS(6),
    FAILED_COLLABORATION_UPDATE(7),
    COLLABORATION_NOT_INITIALIZED(8),
    COLLABORATION_NOT_SYNCED(9),
    UPDATE_IN_PROGRESS(10),
    FAILED_CHAT_MODE_UPDATE(11),
    CHAT_MODE_NOT_INITIALIZED(12),
    CHAT_MODE_NOT_SYNCED(13),
    UNKNOWN(-1),
    NETWORK(-2);

    public companion object {
        /**
         * Searches the entries in order; any code with no match, such as 42, falls back to
         * UNKNOWN.
         */
        public fun fromCode(code: Int): ErrorCode2 = entries.find { it.code == code } ?: UNKNOWN
    }
}
