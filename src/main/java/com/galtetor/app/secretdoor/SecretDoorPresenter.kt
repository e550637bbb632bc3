/*
 * Connects the secret door settings screen to SecretDoorManager. It pushes the stored enabled flag
 * and type into a TypeSelectionView. Type changes and the on/off toggle are passed as callbacks to
 * UpgradeDialogLauncher.launchUpgrade for the SECRET_DOOR premium feature, rather than being
 * applied directly.
 */
package com.galtetor.app.secretdoor

import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import unnamed.AnalyticsEvents
import unnamed.BasePresenter
import unnamed.PremiumFeature2 as PremiumFeature
import unnamed.LauncherAlias as SecretDoor
import unnamed.SecretDoorManager
import unnamed.TypeSelectionView
import unnamed.UpgradeDialogLauncher

class SecretDoorPresenter(
        private val activity: PrivateActivity,
        private val typeView: TypeSelectionView,
        private val settings: SecretDoorManager = SecretDoorManager(App.instance, App.accountStore.accountManifests.manifestV2)) : BasePresenter<TypeSelectionView>() {

    /**
     * Refreshes the view from stored settings; the settings screen calls this on each unlocked
     * resume.
     */
    fun onError() {
        typeView.setFeatureEnabled(settings.isEnabled)
        typeView.onTypeSelected(settings.secretDoorType)
    }

    fun setType(type: SecretDoor) {
        UpgradeDialogLauncher.launchUpgrade(activity, PremiumFeature.SECRET_DOOR, {
            settings.secretDoorType = type
            typeView.onTypeSelected(type)
        })
    }

    fun onToggleClick() {
        UpgradeDialogLauncher.launchUpgrade(activity, PremiumFeature.SECRET_DOOR, {
            val enabled = settings.isEnabled
            // Only switching off is applied here. Switching on opens the tutorial with the stored
            // type, and the tutorial sets the flag itself when the user confirms.
            if (enabled) {
                settings.setSecretDoorEnabled(!enabled)
                typeView.setFeatureEnabled(!enabled)
                App.appConfig.track(AnalyticsEvents.settingsSecrectDoorOff)
            } else {
                activity.startActivity(SecretDoorTutorialActivity.createIntent(activity, settings.secretDoorType))
            }
        })
    }
}
