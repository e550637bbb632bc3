package unnamed

/** The dark-mode setting under the name the themed screens use (see ThemeMode2). */
typealias ThemeMode = ThemeMode2
