/*
 * Singleton ScreenState equal only to itself, with fixed hash and name.
 */
package unnamed

object ScreenBrowserHistory : ScreenState() {
    override fun equals(other: Any?) = other is ScreenBrowserHistory

    override fun hashCode() = -1453104524

    override fun toString() = "PvScreenBrowserHistory"
}
