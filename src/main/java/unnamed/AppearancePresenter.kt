/*
 * Drives the appearance settings screen. On attach it gives the view the theme list and subscribes
 * the view to theme, dark-mode and icon change streams from the shared settings manager. The
 * setters write into that manager and ask the view to reload.
 */
package unnamed

class AppearancePresenter(
    private val appearanceSettings: AppThemeManager,
    private val analytics: Analytics,
    private val isRefresh: Boolean
) : BasePresenter2<ThemeSettingsView>() {

    override fun attachView(view: ThemeSettingsView) {
        super.attachView(view)

        // A refresh attach does not track the screen-view event a second time.
        if (!isRefresh) {
            analytics.track(AnalyticsEvents.settingsThemesView)
        }

        view.setAppThemes(AppTheme.values())
        // Each subscription is added to disposables, so the view follows the current theme, dark
        // mode and icon for as long as those stay undisposed.
        RxUtils2.subscribeObservableNextTracked(appearanceSettings.appThemeChanges, disposables, view::setAppTheme)
        RxUtils2.subscribeObservableNextTracked(appearanceSettings.darkModeChanges, disposables, view::setDarkMode)
        RxUtils2.subscribeObservableNextTracked(appearanceSettings.appIconChanges, disposables, view::setAppIcon)

        view.setVisible(AppBrand.brand == AppFlavor.PHOTOS)
    }

    fun setAppTheme(appTheme: AppTheme) {
        appearanceSettings.appTheme = appTheme
        analytics.track(AnalyticsEvents.appThemeSelected, "title" to appTheme.title)

        // This runs after the theme is written, so the recorder reads the newly selected value
        // from appearanceSettings.
        UserPropertiesRecorder.recordAppearance(analytics, appearanceSettings)
        view?.reloadSettings()
    }

    fun openSettings() {
        navigator.navigateTo(ScreenAppIconList)
    }

    fun setDarkMode(darkMode: ThemeMode2) {
        appearanceSettings.darkModeSetting = darkMode
        view?.reloadSettings()
    }
}
