/*
 * Presents one preselected app icon in a dialog. Attaching shows the icon, and applying stores it
 * in the theme settings and reports a screen result. Cancel and other paths log a cancel event
 * carrying the icon's lower-cased name and variant.
 */
package unnamed

import java.util.Locale

class AppIconPresenter2(
        private val icon: AppIcon,
        private val appearanceSettings: AppThemeManager,
        private val analytics: Analytics
) : BasePresenter2<AppIconDialog>() {

    companion object {}

    override fun attachView(view: AppIconDialog) {
        super.attachView(view)
        view.setAppIcon(icon)
    }

    fun onIconSelected() {
        analytics.dispatchEvent(AnalyticsEvents.appIconPromptApply, mapOf(
                "icon" to icon.name.lowercase(Locale.ROOT),
                "icon variant" to icon.variant))
        // Stores the icon before recording user properties, because recordAppearance reads the
        // updated settings.
        appearanceSettings.setAppIcon(icon)
        UserPropertiesRecorder.recordAppearance(analytics, appearanceSettings)
        enabler.setScreenResult(1022, 1022)
        view?.close()
    }

    fun onCancelClicked() {
        analytics.dispatchEvent(AnalyticsEvents.appIconPromptCancel, mapOf(
            "icon" to icon.name.lowercase(Locale.ROOT),
            "icon variant" to icon.variant,
            "from" to "cancel button"))
        // Uses the same request code as applying, but reports 1023 as the result instead of 1022.
        enabler.setScreenResult(1022, 1023)
        view?.close()
    }

    fun onOtherClicked() {
        enabler.setScreenResult(1022, 1023)
        analytics.dispatchEvent(AnalyticsEvents.appIconPromptCancel, mapOf(
                "icon" to icon.name.lowercase(Locale.ROOT),
                "icon variant" to icon.variant,
                "from" to "other"))
    }
}
