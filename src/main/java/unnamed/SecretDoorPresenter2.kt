/*
 * Supplies the launcher disguise choices to a view: on binding, it sends every LauncherAlias value
 * and then the disguise type currently held by the secret-door settings.
 */
package unnamed

import com.galtetor.app.App

class SecretDoorPresenter2(
        private val secretDoorSettings: SecretDoorManager = SecretDoorManager(accountManifest = App.accountStore.accountManifests.manifestV2)) : Presenter<DisguiseListener>() {

    override fun bindView(view: DisguiseListener) {
        super.bindView(view)
        view.onDisguisesLoaded(LauncherAlias.values().toList())
        view.onDisguiseSelected(secretDoorSettings.secretDoorType)
    }
}
