/*
 * Handles joining and leaving shared vaults. joinVault calls the API and then, in onVaultJoined,
 * blocks to load the vault and account manifests, registers the user as a member and stores the
 * available vaults. leaveVault calls the API, and onVaultLeft checks that the vault is gone, marks
 * the member as left, queues an import-export task and drops the vault from the local list.
 * Dependencies default to App-wide instances but can be passed in.
 */
package unnamed

import android.annotation.SuppressLint
import com.galtetor.app.App
import com.galtetor.app.service.ImportExportService
import com.galtetor.core.endpoints.sharing.SharedVaultApi
import com.galtetor.core.endpoints.sharing.SharedVaultApiModels
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy

public object SharedVaultManager {

    /**
     * The task is enqueued before the callback runs; the service itself is started only by the
     * caller's lambda.
     */
    public fun startImportExport(
        manifestId: String,
        defaultSharedFolderName: String,
        startImportExportService: () -> Unit,
    ) {
        ImportExportService.enqueueTasks(
            listOf(LeaveSharedVaultTask(manifestId, defaultSharedFolderName))
        )
        startImportExportService()
    }

    /**
     * Emits the server's JoinVaultResponse unchanged once the local setup has run. An API error,
     * or an exception thrown during setup, fails the Single.
     */
    public fun joinVault(
        invitationCode: String,
        sharedVaultApi: SharedVaultApi = App.session.sharedVaultApi,
        accountManifests: AccountManifestLoader = App.accountStore.accountManifests,
        mediaManifests: ManifestRepository2 = App.session.mediaManifests,
        analytics: Analytics = App.analytics,
    ): Single<SharedVaultApiModels.JoinVaultResponse> =
        sharedVaultApi.joinVault(invitationCode)
            .flatMap { response -> onVaultJoined(accountManifests, mediaManifests, analytics, response) }

    /**
     * onVaultLeft runs inside map and its value is dropped. The result finishes on success, or
     * errors if the API fails or onVaultLeft throws.
     */
    @SuppressLint("CheckResult")
    public fun leaveVault(
        manifestId: String,
        manifestSingle: Single<out StorageManifest>,
        defaultSharedFolderName: String,
        trackingId: String,
        startImportExportService: () -> Unit,
        sharedVaultApi: SharedVaultApi = App.session.sharedVaultApi,
    ): Completable =
        sharedVaultApi.leaveVault(manifestId)
            .map { sharedManifestIds ->
                onVaultLeft(
                    manifestId,
                    manifestSingle,
                    trackingId,
                    defaultSharedFolderName,
                    startImportExportService,
                    sharedManifestIds
                )
            }
            .ignoreElements()

    private fun onVaultJoined(
        accountManifests: AccountManifestLoader,
        mediaManifests: ManifestRepository2,
        analytics: Analytics,
        it: SharedVaultApiModels.JoinVaultResponse
    ): Single<SharedVaultApiModels.JoinVaultResponse> {
        val vault = it.vault
        // The message string is built only when at least one logger is registered.
        if (Logger.loggerCount() > 0) {
            Logger.log(null, "Joining vault $vault, vaults=${it.vaults}")
        }
        // Replaces the stored set with the server's full vault list, collapsing duplicates.
        SharingPrefs.setAvailableVaults(it.vaults.toSet())
        // blockingGet blocks the calling thread. If the manifest is not a MediaManifest, the cast
        // throws and the returned Single errors.
        val vaultManifest = mediaManifests.getManifestById(vault).blockingGet() as MediaManifest
        if (Logger.loggerCount() > 0) {
            Logger.log(null, "Setting up joined vault records")
        }
        val accountManifest = accountManifests.manifestV2Single().blockingGet() as AccountManager2
        // The tracking id is read from App.accountStore, whatever accountManifests was passed in.
        val accountKeyId = App.accountStore.accountManifests.manifestV2Single().blockingGet().unsyncedRecord.trackingId
        val accountRecord = accountManifest.settingsRecord.name
        VaultShareHelper.registerVault(
            vaultManifest,
            accountKeyId,
            accountRecord,
            accountManifest.settingsRecord.email
        )
        // Stores the account's settings name as this member's name, keyed by the account tracking
        // id.
        SharingPrefs.setVaultMemberName(accountKeyId, accountRecord)

        // The join event is tracked only for brands that report shared albums.
        if (AppBrand.brand.hasSharedAlbums()) {
            analytics.track(AnalyticsEvents.SHARED_VAULT_JOINED)
        }

        return Single.just(it)
    }

    private fun onVaultLeft(
        manifestId: String,
        manifestSingle: Single<out StorageManifest>,
        trackingId: String,
        defaultSharedFolderName: String,
        startImportExportService: () -> Unit,
        sharedManifestIds: List<String>
    ) {
        // Treats the leave as failed when the vault is still listed; the exception surfaces as
        // leaveVault's error before any local state changes.
        if (sharedManifestIds.contains(manifestId)) {
            throw IllegalStateException("Error leaving vault: server returned success, but vault is still available")
        }

        // Runs on the background scheduler and is not awaited, so its failures are only logged and
        // never fail leaveVault. A missing member record leaves nothing to mark, while a record of
        // another type throws and is logged.
        manifestSingle
            .subscribeOn(SchedulerProvider.background())
            .subscribeBy(onError = { Logger.log(null, "Could not update member state for vault $manifestId: $it") }) { manifest ->
                val loggedInMember = manifest.getRecord(App.accountStore.accountManifests.manifestV2Single().blockingGet().unsyncedRecord.trackingId) as SharedVaultUser?
                loggedInMember?.activeState = SharedVaultUser.ActiveState.LEFT
            }

        if (Logger.loggerCount() > 0) {
            Logger.log(null, "left vault $manifestId, vaults=$sharedManifestIds")
        }

        // Start the import once an album record with the tracking id is found
        manifestSingle
            .flatMapObservable { it.records() }
            .ofType(AlbumRecord::class.java)
            .filter { r -> r.owner == trackingId }
            .firstOrError()
            .subscribeBy(onError = {}) {
                // If no album record owned by trackingId exists, firstOrError errors, the empty
                // handler ignores it, and no task is queued.
                startImportExport(manifestId, defaultSharedFolderName, startImportExportService)
            }

        // Remove the vault from the locally available vaults
        SharingPrefs.setAvailableVaults(SharingPrefs.getAvailableVaults().filter { it != manifestId }.toSet())
    }

}
