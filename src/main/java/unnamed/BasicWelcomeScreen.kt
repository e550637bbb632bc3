/*
 * Singleton screen state: it equals only itself, and it has a constant hash and a fixed text name.
 */
package unnamed

object BasicWelcomeScreen : PvScreenState() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BasicWelcomeScreen) return false
        return true
    }

    override fun hashCode(): Int = -672413828

    override fun toString(): String = "PvScreenBasicWelcome"
}
