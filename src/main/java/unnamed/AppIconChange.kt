/*
 * Screen state that carries the chosen app icon for an icon change.
 */
package unnamed

data class AppIconChange(val icon: AppIcon) : ScreenState() {
    override fun toString(): String = "PvScreenAppIconChange(icon=$icon)"
}
