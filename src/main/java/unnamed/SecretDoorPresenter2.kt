package unnamed

import com.galtetor.app.App

class SecretDoorPresenter2(
        private val secretDoorSettings: SecretDoorManager = SecretDoorManager(record = App.accountStore.currentManifest.record().blockingGet())) : Presenter<DisguiseListener>() {

    override fun bindView(view: DisguiseListener) {
        super.bindView(view)
        view.onDisguisesLoaded(LauncherAlias.values().toList())
        view.onDisguiseSelected(secretDoorSettings.secretDoorType)
    }
}
