/*
 * Immutable screen state: one required icon, an optional rename icon and an optional Int.
 */
package unnamed

data class PvScreenSecretDoorIcon(
    val icon: AppIcon,
    val renameIcon: AppIcon? = null,
    val disablingSecretDoorNameRes: Int? = null
) : ScreenState()
