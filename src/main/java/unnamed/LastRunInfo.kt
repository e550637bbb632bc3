/*
 * Holds what is known about the previous run: whether it crashed, whether it crashed during
 * launch, and the count of consecutive launch crashes.
 */
package unnamed

class LastRunInfo(
    val consecutiveLaunchCrashes: Int,
    val crashed: Boolean,
    val crashedDuringLaunch: Boolean
) {
    override fun toString(): String {
        return "LastRunInfo(consecutiveLaunchCrashes=$consecutiveLaunchCrashes, crashed=$crashed, crashedDuringLaunch=$crashedDuringLaunch)"
    }
}
