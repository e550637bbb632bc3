package unnamed

/** The appearance settings (app theme, dark mode, app icon) under the name their readers use. */
typealias AppearanceSettings = AppThemeManager
