/*
 * Holds one optional color Int, null when omitted, with a custom toString.
 */
package unnamed

data class LockStyleColorBackground(
    val color: Int? = null
) : BaseDefaults() {
    override fun toString(): String {
        return "PvLockStyleColorBackground(color=$color)"
    }
}
