/*
 * Maps integer claim result codes to states; any code with no matching constant yields UNKNOWN.
 */
package unnamed

enum class ClaimState(val code: Int) {
    CLAIMED(0),
    INVALID(1),
    REUSABLE_CLAIMED(2),
    EXPIRED(3),
    UNKNOWN(-1),
    NETWORK(-2);

    companion object {
        fun fromCode(code: Int): ClaimState = ClaimState.values().firstOrNull { it.code == code } ?: UNKNOWN
    }
}
