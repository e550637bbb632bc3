/*
 * Holds a quota snapshot as counts and derives the space still available.
 */
package unnamed

data class QuotaStatus2(
    val quota: Int,
    val used: Int,
    val local: Int,
    val realBackedUp: Int,
    val decoyBackedUp: Int,
    val trashBackedUp: Int,
    val trash: Int,
    val inProgress: Int
) {
    /**
     * Computed once, e.g. quota 100 and used 30 give 70; declared outside the constructor, it
     * stays out of equals, copy and toString.
     */
    val available = quota - used

    override fun toString(): String {
        return "QuotaStatus(quota=" + quota + ", used=" + used + ", local=" + local + ", realBackedUp=" + realBackedUp +
            ", decoyBackedUp=" + decoyBackedUp + ", trashBackedUp=" + trashBackedUp + ", trash=" + trash +
            ", inProgress=" + inProgress + ")"
    }
}
