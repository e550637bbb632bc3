/*
 * A priority-2 prompt that holds an optional destination screen. Equality and hash depend only on
 * the destination, and a null destination hashes to 0.
 */
package unnamed

class PromptPremiumChangeWelcome(val destination: ScreenState?): Prioritized(2) {

    override fun toString() = "PvPromptPremiumChangeWelcome(" +
            "destination=$destination" +
            ")"

    override fun hashCode(): Int {
        return destination?.hashCode() ?: 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PromptPremiumChangeWelcome) return false

        if (destination != other.destination) return false

        return true
    }
}
