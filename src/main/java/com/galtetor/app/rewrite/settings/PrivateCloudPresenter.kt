package com.galtetor.app.rewrite.settings

import com.galtetor.core.utilities.FileUtils
import java.util.concurrent.TimeUnit
import unnamed.AccountManifestLoader
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsEvents
import unnamed.BackupStatus
import unnamed.BackupSyncManager
import unnamed.BasePresenter
import unnamed.NetworkStatus
import unnamed.Navigator
import unnamed.PaywallScreen
import unnamed.PremiumFeature2
import unnamed.PrivateCloudView
import unnamed.SpaceSaverManager
import unnamed.SpaceSaverStatus
import unnamed.SyncStatus
import unnamed.UpsellType
import unnamed.subscribeFlowableTracked
import unnamed.subscribeSingleTracked

/**
 * The rewrite's private cloud settings: the backup switch, Wi-Fi only uploads and the space saver,
 * with the quota's use and the transfers, read from the backup status and the space saver status.
 */
class PrivateCloudPresenter(
        private val from: String?,
        private val accountManifests: AccountManifestLoader,
        private val backupSyncManager: BackupSyncManager,
        private val spaceSaver: SpaceSaverManager,
        private val analytics: AnalyticsDispatcher,
        navigator: Navigator
) : BasePresenter<PrivateCloudView>() {
    /** Latest values from the status streams, null until each first emits; the switches do nothing before. */
    private var status: BackupStatus? = null
    private var spaceSaverStatus: SpaceSaverStatus? = null

    init {
        enabler = navigator
    }

    override fun attachView(view: PrivateCloudView) {
        super.attachView(view)
        view.showCalculatingStorage()

        backupSyncManager.observeBackupState()
                .throttleLatest(250, TimeUnit.MILLISECONDS)
                .subscribeFlowableTracked(disposables, ::showStatus)

        spaceSaver.observeStatus()
                .subscribeFlowableTracked(disposables) {
                    spaceSaverStatus = it
                    view.updateSpaceSaverEnabled(it.enabled)
                    view.updateSpaceUsed(it.bytesSaved)
                    spaceSaver.countSpaceSavedFiles().subscribeSingleTracked(disposables) { count -> this.view?.showSpaceSaverFooter(count) }
                }
    }

    override fun load() {
        analytics.track(AnalyticsEvents.viewSettingsCloud, "from" to from)
    }

    private fun showStatus(status: BackupStatus) {
        this.status = status
        val view = view ?: return
        val quota = status.quota
        view.updateEnabled(status.isSyncOn)
        // Auto upload means uploads go on over any network, not only Wi-Fi.
        view.updateAutoUploadEnabled(!status.isWifiOnly)
        // Items kept only on this device are the ones a lost device would lose.
        when {
            !status.isSyncOn -> view.showUnresolvedItems(quota.local)
            status.isOverQuota -> view.showQuotaFull(quota.local)
            else -> view.showTurningOn()
        }
        view.showUploadingMediaFlow(status.syncStatus == SyncStatus.PAUSED, status.networkStatus == NetworkStatus.WIFI_ONLY)
        view.showPcActionFlow(status.uploadCount)
        view.showDownloadingMedia(status.downloadCount)
        view.showUsageStats(quota.quota, status.totalCount, quota.realBackedUp, quota.decoyBackedUp, quota.trashBackedUp, status.pendingCount)
    }

    /**
     * The switch keeps the stored state until the change goes through: turning on needs the sync
     * feature, turning off is confirmed first (onDisableConfirmed).
     */
    fun updateEnabled(enabled: Boolean) {
        view?.updateEnabled(!enabled)
        val status = status ?: return
        if (enabled) {
            view?.checkFeature(PremiumFeature2.SYNC) {
                analytics.track(AnalyticsEvents.settingsPrivateCloudOn)
                backupSyncManager.enableSync()
                view?.showTurningOn()
                // Items beyond the quota stay on this device; the upgrade makes room for them.
                if (status.totalCount > status.quota.quota) view?.showUpgradeDialog((status.totalCount - status.quota.quota).toLong())
            }
        } else {
            val spaceSaverStatus = spaceSaverStatus ?: return
            view?.showSpaceSaverWarning(spaceSaverStatus.bytesSaved, spaceSaverStatus.enabled)
        }
    }

    /** Turning sync off brings the space saver's originals back, so it needs room for them on the device. */
    fun onDisableConfirmed() {
        val spaceSaverStatus = spaceSaverStatus ?: return
        if (spaceSaverStatus.enabled && !hasRoomFor(spaceSaverStatus.bytesSaved)) {
            view?.showStorageWarning(spaceSaverStatus.bytesSaved)
        } else {
            analytics.track(AnalyticsEvents.settingsPrivateCloudOff)
            backupSyncManager.disableSync()
        }
    }

    fun updateAutoUploadEnabled(enabled: Boolean) {
        backupSyncManager.setWifiOnly(!enabled)
        analytics.track(if (enabled) AnalyticsEvents.settingsPrivateCloudWifiOff else AnalyticsEvents.settingsPrivateCloudWifiOn)
    }

    /** Turning on needs the space saver feature (and sync); turning off needs room for the originals. */
    fun updateSpaceSaverEnabled(enabled: Boolean) {
        val status = status ?: return
        val spaceSaverStatus = spaceSaverStatus ?: return
        if (enabled) {
            view?.checkFeature(PremiumFeature2.SPACE_SAVER) {
                if (!status.isSyncOn) backupSyncManager.enableSync()
                spaceSaver.applySpaceSaverSetting(true)
            }
        } else if (!hasRoomFor(spaceSaverStatus.bytesSaved)) {
            view?.showStorageWarning(spaceSaverStatus.bytesSaved)
        } else {
            spaceSaver.applySpaceSaverSetting(false)
        }
    }

    fun clickedStatsFooter() {
        view?.showUpsell()
    }

    /** Opens the paywall for the account's tier. */
    fun openSettings() {
        accountManifests.manifestV2Single().subscribeSingleTracked(disposables) { account ->
            enabler.navigateTo(PaywallScreen(UpsellType.FEATURE, from ?: "private_cloud", account.profileRecord.accountStatus))
        }
    }

    /** As on the backup screen, the free bytes get a 10% margin. */
    private fun hasRoomFor(bytes: Long) = bytes <= FileUtils.getDataAvailableBytes() * 0.90
}
