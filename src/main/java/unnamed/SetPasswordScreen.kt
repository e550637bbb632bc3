/*
 * Screen state with value semantics over its three properties: equals compares all three, hashCode
 * folds them together with the usual 31 multiplier so equal screens hash alike, and toString
 * prints them.
 */
package unnamed

class SetPasswordScreen(
    val skipFrontDoor: Boolean,
    val fromLoginFlow: Boolean,
    val source: String
) : ScreenState() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SetPasswordScreen) return false

        if (skipFrontDoor != other.skipFrontDoor) return false
        if (fromLoginFlow != other.fromLoginFlow) return false
        if (source != other.source) return false

        return true
    }

    override fun hashCode(): Int {
        // For skipFrontDoor true and fromLoginFlow false, the hash is 1231 * 31 + 1237 = 39398,
        // then times 31 plus source's hash.
        var result = skipFrontDoor.hashCode()
        result = 31 * result + fromLoginFlow.hashCode()
        result = 31 * result + source.hashCode()
        return result
    }

    override fun toString(): String {
        return "PvScreenSetPassword(skipFrontDoor=$skipFrontDoor, fromLoginFlow=$fromLoginFlow, source=$source)"
    }
}
