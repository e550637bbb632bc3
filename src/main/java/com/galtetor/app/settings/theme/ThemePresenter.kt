package com.galtetor.app.settings.theme

import com.galtetor.app.base.view.PrivateActivity
import unnamed.Analytics
import unnamed.AnalyticsEvents
import unnamed.PremiumFeature
import unnamed.Theme
import unnamed.ThemePreferences
import unnamed.ThemeSettingsView
import unnamed.launchUpgrade

/**
 * Its init pushes dark mode, all themes and the current theme to the view at construction.
 */
class ThemePresenter(private val initialInstance: Boolean,
                     private val activity: PrivateActivity,
                     private val view: ThemeSettingsView,
                     private val settings: ThemePreferences,
                     private val analytics: Analytics)
    : ThemeAdapter.OnThemeSelectedListener {

    override fun onThemeSelected(theme: Theme) {
        // applyTheme runs only from the block handed to launchUpgrade.
        activity.launchUpgrade(PremiumFeature.PIN_THEMES) {
            applyTheme(theme)
        }
    }

    init {
        view.setLoading(settings.isDarkMode)
        view.showThemes(Theme.values())
        view.showTheme(settings.theme)
    }

    fun trackInitialShown() {
        if (initialInstance) {
            analytics.track(AnalyticsEvents.settingsThemesView)
        }
    }

    private fun applyTheme(theme: Theme) {
        // Saved before onRetry, because the restarted screen reads the theme from settings.
        settings.theme = theme
        view.showTheme(theme)
        view.onRetry()
        analytics.trackEvent(AnalyticsEvents.appThemeSelected, "title" to theme.title)
    }

    private fun togglePinned() {
        settings.isDarkMode = !settings.isDarkMode
        // Shows the new value, then restarts so the screen is rebuilt with it.
        view.setLoading(settings.isDarkMode)
        view.onRetry()
    }

    fun togglePin(){
        activity.launchUpgrade(PremiumFeature.PIN_THEMES){ togglePinned() }
    }
}
