/*
 * A ScreenView that also accepts back, forward and reload navigation flags.
 */
package unnamed

interface NavigationListener : ScreenView {
    fun setNavigationState(back: Boolean, forward: Boolean, reload: Boolean)
}
