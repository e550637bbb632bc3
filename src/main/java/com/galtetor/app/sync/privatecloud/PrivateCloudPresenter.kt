/*
 * Shows the backup state, rebuilt each time the sync status or the network status emits, and turns
 * the user's switches into settings. attachView sets the two Wi-Fi switches once. It then combines
 * both streams and, for every pair, reads the account, the primary manifest and the space saver
 * figures into a CloudState for showState. The backup switch checks the sync feature before it
 * stores the flag and restarts sync. The space saver switch weighs the bytes held only remotely
 * against free space, and deleting starts the download of those originals before turning backup
 * off.
 */
package com.galtetor.app.sync.privatecloud

import com.galtetor.app.App
import io.reactivex.BackpressureStrategy
import io.reactivex.Single
import io.reactivex.rxkotlin.Flowables
import unnamed.AccountManager2
import unnamed.AccountTier
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsEvents
import unnamed.BackupNetworkMonitor
import unnamed.BasePresenter
import unnamed.DowngradeManager
import unnamed.FileSyncManager
import unnamed.ManifestId
import unnamed.ManifestRepository2
import unnamed.PremiumFeature2
import unnamed.StorageView
import unnamed.subscribeFlowableTracked
import unnamed.subscribeSingleTracked

/**
 * The legacy private cloud screen: the account's tier and backup switch, the Wi-Fi-only choices,
 * the legacy space saver and the primary vault's uploads, read from the account manifest, the
 * network monitor, the file sync and the vault's downgrade manager.
 */
class PrivateCloudPresenter(
    private val accountManifest: Single<AccountManager2> = App.accountStore.accountManifests.manifestV2Single(),
    private val networkMonitor: BackupNetworkMonitor = App.accountStore.fileUploadManager,
    private val fileSyncManager: FileSyncManager = App.session.fileSyncManager,
    private val manifests: ManifestRepository2 = App.session.mediaManifests,
    private val downgradeManager: DowngradeManager = App.session.sessionStore,
    private val analytics: AnalyticsDispatcher = App.appConfig
) : BasePresenter<StorageView>() {

    /** What the screen shows, read together on each sync or network change. */
    private data class CloudState(
        val tier: AccountTier,
        val backupOn: Boolean,
        val spaceSaverOn: Boolean,
        val uploaded: Int,
        val total: Int,
        val pending: Int,
        val spaceSaved: Long,
        val network: BackupNetworkMonitor.NetworkStatus
    )

    override fun attachView(view: StorageView) {
        super.attachView(view)
        /**
         * The two Wi-Fi switches are read once here and are not refreshed by the stream below.
         */
        view.setWifiOnlyEnabled(networkMonitor.isBackupOnWifi())
        view.setWifiOnlyToggle(networkMonitor.isSharedAlbumsOnWifi())

        /**
         * combineLatest waits until both streams have emitted, then emits again on every change of
         * either; the sync status keeps only its latest value under backpressure.
         */
        Flowables.combineLatest(
            fileSyncManager.observeSyncStatus().toFlowable(BackpressureStrategy.LATEST),
            networkMonitor.statusFlowable()
        ).map { (syncStatus, network) ->
            val account = accountManifest.blockingGet()
            val manifest = manifests.getManifestAsync(ManifestId.PRIMARY).blockingGet()
            CloudState(
                account.profileRecord.accountStatus2,
                account.settingsRecord.isSyncEnabled,
                downgradeManager.isSpaceSaverEnabled,
                manifest.countUploaded().blockingGet(),
                manifest.getFileCount(),
                syncStatus.pendingPrivateVaultUploads,
                downgradeManager.spaceSavedStream.blockingGet(),
                network
            )
        }.subscribeFlowableTracked(disposables, ::showState)
    }

    private fun showState(state: CloudState) {
        val view = view ?: return
        view.showStatus(state.tier)
        view.setEnabled(state.backupOn)
        view.setVisible(state.spaceSaverOn)
        view.showFreeBytes(state.spaceSaved)
        view.showProgress(state.uploaded, state.total)
        // The status line goes by precedence: backup off shows idle, a network the private cloud
        // may not use shows the Wi-Fi-only state, pending uploads show the queue, and anything
        // else shows idle. For example, backup on, an allowed network and 3 pending shows 3
        // queued.
        when {
            !state.backupOn -> view.showIdle()
            !state.network.isPrivateCloudAllowed() -> view.setWifiOnly(state.network.privateCloudWifiOnly)
            state.pending > 0 -> view.setQueuedCount(state.pending)
            else -> view.showIdle()
        }
    }

    fun onWifiOnlyToggled(wifiOnly: Boolean) {
        networkMonitor.setBackupOnWifi(wifiOnly)
        analytics.track(if (wifiOnly) AnalyticsEvents.settingsPrivateCloudWifiOn else AnalyticsEvents.settingsPrivateCloudWifiOff)
    }

    fun onSharedAlbumsWifiOnlyToggled(wifiOnly: Boolean) {
        networkMonitor.setSharedAlbumsOnWifi(wifiOnly)
    }

    /**
     * Backup needs the sync feature; turning it on without it offers the upgrade instead. The
     * switch follows through setEnabled once the setting is stored.
     */
    fun setBackupEnabled(enabled: Boolean) {
        view?.setToggleEnabled(true)
        accountManifest.subscribeSingleTracked(disposables) { account ->
            view?.setToggleEnabled(false)
            // Only turning backup on checks the feature, so turning it off, as onDeleteConfirmed
            // does, is always stored.
            if (enabled && !account.hasFeature(PremiumFeature2.SYNC)) {
                view?.showFeatureUpgrade(PremiumFeature2.SYNC) {}
                return@subscribeSingleTracked
            }
            // The flag is stored on the account's settings record and sync is restarted before the
            // switch follows.
            account.settingsRecord.isSyncEnabled = enabled
            analytics.track(if (enabled) AnalyticsEvents.settingsPrivateCloudOn else AnalyticsEvents.settingsPrivateCloudOff)
            fileSyncManager.restartSync()
            view?.setEnabled(enabled)
        }
    }

    /**
     * Turning the space saver off brings the originals back: without room for them it is
     * refused, otherwise the user confirms the space it takes (onLowStorageConfirmed).
     */
    fun onSsToggleClicked() {
        view?.setToggleInProgress(true)
        // Pairs the account with the bytes the primary manifest holds only remotely, which turning
        // the space saver off would bring back.
        accountManifest.flatMap { account ->
            manifests.getManifestAsync(ManifestId.PRIMARY).flatMap { it.getRemoteOnlySize() }.map { account to it }
        }.subscribeSingleTracked(disposables) { (account, bytesRequired) ->
            view?.setToggleInProgress(false)
            // The cases are checked in order. Without the feature the upgrade is offered; a space
            // saver that is off turns on with no size check; more bytes than the free space are
            // refused; any other nonzero size asks for confirmation; zero turns it off at once.
            // For example, with 5 GB free, 2 GB needed asks, 6 GB is refused and exactly 5 GB
            // asks.
            when {
                !account.hasFeature(PremiumFeature2.SPACE_SAVER) -> view?.showFeatureUpgrade(PremiumFeature2.SPACE_SAVER) {}
                !downgradeManager.isSpaceSaverEnabled -> setSpaceSaverEnabled(true)
                bytesRequired > downgradeManager.freeSpaceBytes -> view?.showSpaceRequired(bytesRequired, FROM)
                bytesRequired > 0 -> view?.showSpaceNeeded(bytesRequired, FROM)
                else -> setSpaceSaverEnabled(false)
            }
        }
    }

    fun onLowStorageConfirmed() {
        setSpaceSaverEnabled(false)
    }

    private fun setSpaceSaverEnabled(enabled: Boolean) {
        view?.setToggleInProgress(true)
        // The manager is changed when the Single is subscribed; the switch then shows the
        // manager's resulting state rather than the requested one.
        Single.fromCallable { downgradeManager.setSpaceSaverEnabled(enabled) }
            .subscribeSingleTracked(disposables) {
                view?.setToggleInProgress(false)
                view?.setVisible(downgradeManager.isSpaceSaverEnabled)
            }
    }

    fun onUpsellClicked() {
        view?.showFeatureUpgrade(PremiumFeature2.SYNC) {}
    }

    /**
     * The vault leaves the private cloud: the originals kept only there are brought back and
     * backup is turned off.
     */
    fun onDeleteConfirmed() {
        analytics.track(AnalyticsEvents.settingsPrivateCloudDelete)
        // The download is started first, then backup goes off through the same path the switch
        // uses, including its toggle updates.
        downgradeManager.startDownload()
        setBackupEnabled(false)
    }

    companion object {
        /**
         * Given to both space dialogs as the place they were opened from.
         */
        private const val FROM = "private_cloud"
    }
}
