/*
 * Singleton screen state whose equality accepts any ScreenLockSettings, with a fixed hash and
 * name.
 */
package unnamed

object ScreenLockSettings : ScreenState() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ScreenLockSettings
    }

    override fun hashCode(): Int = 987199714

    override fun toString(): String = "PvScreenLockScreenSettings"
}
