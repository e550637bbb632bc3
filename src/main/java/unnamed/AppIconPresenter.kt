/*
 * Drives a dialog that previews switching the app icon, optionally to a renamed variant, and then
 * applies or cancels the switch. The renamed flag, set through setRenameEnabled, chooses between
 * the two icons in getActiveIcon. refreshView pushes that choice to the attached view.
 * confirmChange saves the choice to appearanceSettings and closes with its own result code, while
 * both cancel paths record a different result code.
 */
package unnamed

class AppIconPresenter(
        private val icon: AppIcon,
        private val renameIcon: AppIcon?,
        private val disablingSecretDoorNameRes: Int?,
        private val appearanceSettings: AppearanceSettings,
        private val analytics: Analytics
) : BasePresenter<RenameIconView>() {

    private var renamed = false

    /**
     * The "is rename" value logged here is false unless setRenameEnabled ran before start.
     */
    override fun start() {
        super.start()
        analytics.dispatchEvent(AnalyticsEvents.appIconSelect, mapOf(
                "icon" to icon.name.lowercase(),
                "icon variant" to icon.variant,
                "is rename" to renamed
        ))
    }

    override fun attachView(view: RenameIconView) {
        super.attachView(view)
        refreshView()
        view.setRenameChecked(renamed)
        view.setRenameVisible(renameIcon != null)
    }

    fun getActiveIcon(): AppIcon {
        // If renamed is true but renameIcon is null, the base icon is still returned. attachView
        // hides the rename toggle in that case.
        return if (renamed && renameIcon != null) {
            renameIcon
        } else {
            icon
        }
    }

    fun getOriginalIcon(): AppIcon = appearanceSettings.currentAppIcon

    fun confirmChange() {
        analytics.dispatchEvent(AnalyticsEvents.appIconPromptApply, mapOf(
                "icon" to getActiveIcon().name.lowercase(),
                "icon variant" to getActiveIcon().variant,
                "is rename" to renamed
        ))
        appearanceSettings.setAppIcon(getActiveIcon())
        UserPropertiesRecorder.recordAppearance(analytics, appearanceSettings)
        // This second code (1022) differs from the 1023 set by both cancel paths, which is how the
        // caller can tell an applied change from a cancel.
        enabler.setScreenResult(1022, 1022)
        view?.close()
    }

    fun onCancelClicked() {
        analytics.dispatchEvent(AnalyticsEvents.appIconPromptCancel, mapOf(
                "icon" to icon.name.lowercase(),
                "icon variant" to icon.variant,
                "from" to "cancel button"
        ))
        enabler.setScreenResult(1022, 1023)
        view?.close()
    }

    /**
     * This records the same cancel result as onCancelClicked but does not close the view.
     */
    fun onOtherDismissed() {
        enabler.setScreenResult(1022, 1023)
        analytics.dispatchEvent(AnalyticsEvents.appIconPromptCancel, mapOf(
                "icon" to icon.name.lowercase(),
                "icon variant" to icon.variant,
                "from" to "other"
        ))
    }

    fun setRenameEnabled(isEnabled: Boolean) {
        renamed = isEnabled
        refreshView()
    }

    fun refreshView() {
        view?.setIcons(appearanceSettings.currentAppIcon, getActiveIcon())
        // A given name resource replaces the change message entirely, so the icon and label
        // difference flags are not shown.
        if (disablingSecretDoorNameRes != null) {
            view?.setNameText(disablingSecretDoorNameRes)
        } else {
            // Example: if iconRes is the same but appLabelRes differs, this passes (false, true),
            // meaning only the label would change.
            view?.setChangeMessage(
                    getOriginalIcon().iconRes != getActiveIcon().iconRes,
                    getOriginalIcon().appLabelRes != getActiveIcon().appLabelRes)
        }
    }

    companion object
}
