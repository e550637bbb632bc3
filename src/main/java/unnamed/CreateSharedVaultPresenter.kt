/*
 * Turns a submitted album name into a new shared vault. The view is disabled, the server creates
 * the vault, and its first emitted id is saved locally and registered with the vault and account
 * manifests. The view then receives that id. An error anywhere in the chain re-enables the view
 * and shows a dialog.
 */
package unnamed

import android.app.Activity

/** Creates a shared vault under the name entered, registers it here and opens it. */
class CreateSharedVaultPresenter(activity: Activity) : NotificationPermissionPresenter(activity, "create album") {
    override fun onInputSubmitted(input: String) {
        // Only the error path turns the view back on. After a successful create the view stays
        // disabled and receives onVaultCreated.
        view?.setEnabled(false)
        // firstOrError takes the first id the stream emits. A stream that completes without
        // emitting an id reaches the error callback as a NoSuchElementException.
        sharedVaultApi.createVault(input)
            .firstOrError()
            .map { vaultId -> onVaultCreated(vaultId, input) }
            .subscribeSingleTrackedWithCallbacks(disposables, { vaultId ->
                analytics.trackEventSimple(AnalyticsEvents.sharingCreateAlbumCreate)
                view?.onVaultCreated(vaultId)
            }, { error ->
                Logger2.error(error, "Error creating shared album")
                view?.setEnabled(true)
                view?.showDialog()
            })
    }

    /**
     * The blockingGet calls wait for each manifest. An error in either one is thrown out of map
     * and reaches the error callback, so the view is re-enabled just as after a failed create.
     */
    private fun onVaultCreated(vaultId: String, name: String): String {
        SharingPrefs.setAvailableVaults(SharingPrefs.getAvailableVaults() + vaultId)
        SharingPrefs.setVaultName(vaultId, name)
        val vaultManifest = mediaManifests.getManifestById(vaultId).blockingGet()
        val accountManifest = accountManifests.manifestV2Single().blockingGet()
        VaultShareHelper.registerNamedVault(
            vaultManifest,
            name,
            accountManifest.unsyncedRecord.trackingId,
            accountManifest.settingsRecord.name,
            accountManifest.settingsRecord.email
        )
        return vaultId
    }
}
