/*
 * Drives the app icon settings screen: attaching a view logs a view event, lists every icon
 * category and forwards each icon change to the view, while choosing an icon logs the choice and
 * navigates.
 */
package unnamed

class AppIconPresenter3(
    val appearanceSettings: AppThemeManager,
    val analytics: Analytics
) : BasePresenter2<IconView>() {
    override fun attachView(view: IconView) {
        super.attachView(view)

        analytics.track(AnalyticsEvents.settingsAppIconView)
        view.addIconCategories(*AppIconSet.values())
        subscribeObservableNextTracked(appearanceSettings.appIconChanges, disposables) { view.addIcon(it) }
    }

    fun changeIcon(icon: AppIcon, category: AppIconSet) {
        // Picking the icon already in use does nothing: no event is sent and there is no
        // navigation.
        if (appearanceSettings.currentAppIcon == icon) return
        analytics.dispatchEvent(
            AnalyticsEvents.appIconSelect,
            mapOf(
                "icon" to icon.name.lowercase(),
                "icon variant" to icon.variant,
                "icon category" to category.name.lowercase()
            )
        )
        enabler.navigateTo(AppIconChange(icon))
    }
}
