/*
 * Singleton ScreenState for the active state, printed as "Active".
 */
package unnamed

object ActiveState : ScreenState() {
    override fun toString() = "Active"
}
