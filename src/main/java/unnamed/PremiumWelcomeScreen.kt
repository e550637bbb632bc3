/*
 * Singleton screen state whose equals accepts only itself and whose hashCode is a fixed constant.
 */
package unnamed

object PremiumWelcomeScreen : ScreenState() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is PremiumWelcomeScreen
    }

    override fun hashCode(): Int {
        return -1444457677
    }

    override fun toString(): String {
        return "PvScreenPremiumWelcome"
    }
}
