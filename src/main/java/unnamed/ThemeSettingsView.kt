/*
 * View contract for showing theme choices, the current theme, dark mode, app icon and visibility.
 */
package unnamed

interface ThemeSettingsView : BaseView2 {
    fun setAppThemes(appThemes: Array<AppTheme>)
    fun setAppTheme(appTheme: AppTheme)
    fun reloadSettings()
    fun setVisible(isVisible: Boolean)
    fun setDarkMode(darkMode: ThemeMode2)
    fun setAppIcon(appIcon: AppIcon)
}
