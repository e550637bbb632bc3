/*
 * Drives the theme screen through ThemeSettingsView and ThemePreferences. Its init pushes the
 * stored dark mode, every Theme value and the stored theme into the view, so the view must be
 * ready to render as soon as the presenter is built. Theme taps and togglePin both call
 * UpgradeDialogLauncher with PIN_THEMES and hand it a lambda that saves the change and restarts
 * the screen.
 */
package com.galtetor.app.settings.theme

import com.galtetor.app.base.view.PrivateActivity
import unnamed.Analytics
import unnamed.AnalyticsEvents
import unnamed.PremiumFeature2
import unnamed.Theme
import unnamed.ThemePreferences
import unnamed.UpgradeDialogLauncher

class ThemePresenter(private val initialInstance: Boolean,
                     private val activity: PrivateActivity,
                     private val view: ThemeSettingsView,
                     private val settings: ThemePreferences,
                     private val analytics: Analytics)
    : ThemeAdapter.OnThemeSelectedListener {

    override fun onThemeSelected(theme: Theme) {
        UpgradeDialogLauncher.launchUpgrade(activity, PremiumFeature2.PIN_THEMES) {
            applyTheme(theme)
        }
    }

    init {
        view.showDarkMode(settings.isDarkMode())
        view.showThemes(Theme.values())
        view.showTheme(settings.getTheme())
    }

    fun trackInitialShown() {
        // initialInstance is false for screens relaunched by restartScreen, so restarts do not
        // track another view event.
        if (initialInstance) {
            analytics.track(AnalyticsEvents.settingsThemesView)
        }
    }

    private fun applyTheme(theme: Theme) {
        // Saved before restartScreen, because the restarted screen reads the theme from settings.
        settings.setTheme(theme)
        view.showTheme(theme)
        view.restartScreen()
        analytics.trackEvent(AnalyticsEvents.appThemeSelected, "title" to theme.title)
    }

    private fun togglePinned() {
        // The flipped value is written first and then read back, so the switch shows what settings
        // now hold.
        settings.setDarkMode(!settings.isDarkMode())
        view.showDarkMode(settings.isDarkMode())
        view.restartScreen()
    }

    fun togglePin(){
        UpgradeDialogLauncher.launchUpgrade(activity, PremiumFeature2.PIN_THEMES) { togglePinned() }
    }
}
