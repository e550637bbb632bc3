/*
 * Returns a new `Version(2, 1, 21)` on each call, exposed to Java as static.
 */
package unnamed

object VersionHolder {
    @JvmStatic
    fun getVersion(): Version = Version(2, 1, 21)
}
