package com.galtetor.app.settings.theme

import unnamed.Theme

/** The legacy theme screen as ThemePresenter drives it. */
interface ThemeSettingsView {
    /** Shows whether the lock screen's dark mode is on. */
    fun showDarkMode(enabled: Boolean)

    fun showThemes(themes: Array<Theme>)

    fun showTheme(theme: Theme)

    /** Restarts the screen so it is rebuilt with the new settings. */
    fun restartScreen()
}
