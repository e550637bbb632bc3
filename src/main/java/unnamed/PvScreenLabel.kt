/*
 * Singleton ScreenState whose equality is by type and whose hash code is a fixed constant, so
 * every reference compares equal.
 */
package unnamed

object PvScreenLabel : ScreenState() {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PvScreenLabel) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return -1201139538
    }

    override fun toString(): String {
        return "PvScreenLabs"
    }
}
