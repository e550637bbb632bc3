package unnamed

/**
 * Settings view that is notified when a LauncherAlias type is selected.
 */
interface TypeSelectionView : SettingsView {
    fun onTypeSelected(type: LauncherAlias)
}
