/*
 * Runs the calculator disguise settings by deriving switch states from the stored secret door type
 * and the current app icon. Toggles either change the type or launch an icon change for a result.
 * Attaching renders at once, then loads the account manifest to set premium. Icon changes and the
 * reset flow each register a listener for request code 1022 right before navigating, and both
 * result handlers re-render. Every toggle is sent to analytics before it acts.
 */
package unnamed

import android.os.Bundle

class CalculatorPresenter2(
    private val from: String?,
    private val appearanceSettings: AppThemeManager,
    private val accountManifestRepository: AccountManifestLoader,
    private val marketingManager: MarketingFeatureAnnouncements,
    private val tooltipManager: TooltipManager,
    private val secretDoorSettings: SecretDoorPreferences,
    private val analytics: AnalyticsDispatcher
) : BasePresenter2<SettingsContract>() {
    override fun attachView(view: SettingsContract) {
        super.attachView(view)
        // Renders from stored settings first, so the manifest load only adds the premium state.
        updateViews()
        accountManifestRepository.manifestV2Single().subscribeSingleTracked(disposables) {
            onAccountLoaded(view, it)
        }
        tooltipManager.markDismissed("calculator", "settings")
    }

    override fun start() {
        super.start()
        analytics.trackEvent(AnalyticsEvents.settingsCalculatorView, "from" to from)
    }

    private fun onAccountLoaded(s: SettingsContract, it: AccountManager2) {
        // Premium shows only when the brand can sell premium and the account already has
        // SECRET_DOOR.
        s.setPremium(AppBrand.getBrand().canBuyPremium() && it.hasFeature(PremiumFeature2.SECRET_DOOR))
    }

    /**
     * Only re-renders, because updateViews reads the new icon back from appearanceSettings.
     */
    private fun onActivityResultDone(requestCode: Int, data: Bundle) {
        updateViews()
    }

    private fun onResetResult(requestCode: Int, data: Bundle) {
        // Request code 1022 clears the type to NONE and records it, while any other code only
        // re-renders.
        when (requestCode) {
            1022 -> {
                secretDoorSettings.secretDoorType = DecoyMode2.NONE
                UserPropertiesRecorder.recordSecretDoor(analytics, secretDoorSettings)
            }
        }
        updateViews()
    }

    fun onCalculatorEnabled() {
        secretDoorSettings.secretDoorType = DecoyMode2.CALCULATOR
        // Recorded after the assignment so the user property carries CALCULATOR.
        UserPropertiesRecorder.recordSecretDoor(analytics, secretDoorSettings)
        tooltipManager.markDismissed("calculator", null)
        updateViews()
        whenViewAttached { view ->
            restoreIconState(view)
        }
    }

    private fun restoreIconState(view: SettingsContract) {
        // Launches an icon change only when neither calculator icon is active. From DEFAULT it
        // requests CALCULATOR with CALCULATOR_NAMED, and from either calculator icon it does
        // nothing.
        if (appearanceSettings.getCurrentAppIcon() != AppIcon.CALCULATOR && appearanceSettings.getCurrentAppIcon() != AppIcon.CALCULATOR_NAMED) {
            setIcons(AppIcon.CALCULATOR, AppIcon.CALCULATOR_NAMED)
        }
    }

    internal fun setIcons(icon: AppIcon, optionalRenameIcon: AppIcon? = null) {
        // Registered before navigating so the 1022 result reaches onActivityResultDone, with a
        // null bundle replaced by an empty one.
        enabler.addResultListener(1022) { requestCode, data ->
            onActivityResultDone(requestCode, data ?: Bundle())
        }
        enabler.navigateForResult(SecretDoorIcon(icon, optionalRenameIcon), 1022)
    }

    internal fun showResetDialog() {
        // Uses the same request code as setIcons but a different handler, so this result clears
        // the secret door type.
        enabler.addResultListener(1022) { requestCode, data ->
            onResetResult(requestCode, data ?: Bundle())
        }
        enabler.navigateForResult(
            SecretDoorIcon(
                icon = AppIcon.DEFAULT,
                disablingSecretDoorNameRes = ResourceIds.secretDoorResetMessage
            ), 1022
        )
    }

    private fun isCalculatorMode() = secretDoorSettings.secretDoorType === DecoyMode2.CALCULATOR

    private fun isAnyCalculatorIcon() = appearanceSettings.getCurrentAppIcon() === AppIcon.CALCULATOR
            || appearanceSettings.getCurrentAppIcon() === AppIcon.CALCULATOR_NAMED

    private fun isRenameIconSelected() = appearanceSettings.getCurrentAppIcon() === AppIcon.CALCULATOR_NAMED

    fun onFeatureToggled(isChecked: Boolean) {
        trackToggle("feature", isChecked)
        if (isChecked) {
            view?.showUpgradePrompt()
        } else {
            when {
                // If a calculator icon is still active, the reset dialog restores DEFAULT and its
                // result clears the type. Otherwise the type is cleared here and notifications are
                // switched off.
                isAnyCalculatorIcon() -> showResetDialog()
                else -> {
                    secretDoorSettings.secretDoorType = DecoyMode2.NONE
                    UserPropertiesRecorder.recordSecretDoor(analytics, secretDoorSettings)
                    view?.setNotificationsEnabled(false)
                }
            }
        }
    }

    fun onIconToggled(isChecked: Boolean) {
        trackToggle("icon", isChecked)
        if (isChecked) {
            setIcons(AppIcon.CALCULATOR, AppIcon.CALCULATOR_NAMED)
        } else {
            setIcons(AppIcon.DEFAULT)
        }
    }

    fun requestPremium() {
        requirePremium(PremiumFeature2.SECRET_DOOR, "calculator")
    }

    fun onRenameToggled(isChecked: Boolean) {
        trackToggle("rename", isChecked)
        if (isChecked) {
            setIcons(AppIcon.CALCULATOR_NAMED)
        } else {
            setIcons(AppIcon.CALCULATOR)
        }
    }

    fun refresh() {
        updateViews()
    }

    fun onEnableRequested() {
        // Unlike requestPremium, this passes onCalculatorEnabled as the action for requirePremium.
        requirePremium(PremiumFeature2.SECRET_DOOR, "calculator") {
            onCalculatorEnabled()
        }
    }

    internal fun updateViews() {
        // For example, type CALCULATOR with icon DEFAULT gives cloud on, search off, sync off,
        // notifications on and lock off. Type NONE with CALCULATOR_NAMED gives cloud off and
        // search, sync, notifications and lock on.
        view?.setCloudActive(isCalculatorMode())
        view?.setSearchActive(isAnyCalculatorIcon())
        view?.setSyncActive(isRenameIconSelected())
        view?.setNotificationsEnabled(isCalculatorMode() || isAnyCalculatorIcon())
        view?.setLockEnabled((isCalculatorMode() && isAnyCalculatorIcon()) || isRenameIconSelected())
    }

    private fun trackToggle(toggle: String, isChecked: Boolean) {
        analytics.dispatchEvent(
            AnalyticsEvents.calculatorToggle,
            mapOf("toggle" to toggle, "status" to if (isChecked) "on" else "off")
        )
    }
}
