/*
 * Drives the private cloud settings screen. On attach it subscribes to the account manifest,
 * backup state, space saver status, trash file count and album sizes, and pushes each into the
 * view. It keeps the latest backup and space saver status in fields. The click handlers read those
 * fields and return early until both have arrived. They then toggle sync, Wi-Fi-only backup or
 * space saver through the managers, gating space saver behind premium and logging analytics
 * events.
 */
package unnamed

import android.annotation.SuppressLint
import com.galtetor.core.utilities.FileUtils
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class PrivateCloudPresenter(
        private val from: String?,
        private val accountManifestRepository: AccountManifestLoader,
        private val mediaRepository: AlbumRepository4,
        private val backupAndSyncManager: BackupSyncManager,
        private val spaceSaver: SpaceSaverManager,
        private val analytics: AnalyticsDispatcher
) : BasePresenter2<StorageManagementView>() {
    /**
     * Holds the latest emission from observeBackupState; it is null until the first one arrives,
     * and until then the handlers do nothing.
     */
    private var backupStatus: BackupStatus? = null
    private var spaceSaverStatus: SpaceSaverStatus? = null

    override fun attachView(view: StorageManagementView) {
        super.attachView(view)
        // Premium is shown only when the brand allows buying premium and the account has the TRASH
        // feature.
        accountManifestRepository.manifestV2Single()
                .subscribeSingleTracked(disposables) { account ->
                    view.setPremium(AppBrand.getBrand().canBuyPremium() && account.hasFeature(PremiumFeature2.TRASH))
                }

        // Backup Settings - sync/backup toggles + storage display
        backupAndSyncManager.observeBackupState()
                .throttleLatest(250, TimeUnit.MILLISECONDS)
                .subscribeFlowableTracked(disposables) { backupStatus ->
                    this.backupStatus = backupStatus
                    // throttleLatest lets through at most one status per 250 ms, and the newest
                    // one is still delivered after a burst. The status is saved for the click
                    // handlers before the view is updated.
                    view.showStatus(backupStatus)
                    // Storage usage is marked active whenever sync is anything other than OFF.
                    view.showStorageUsage(
                            backupStatus.syncStatus != SyncStatus.OFF,
                            backupStatus.quota.used,
                            backupStatus.quota.quota,
                            backupStatus.quota.realBackedUp,
                            backupStatus.quota.decoyBackedUp,
                            backupStatus.quota.trashBackedUp,
                            backupStatus.pendingCount
                    )
                }

        // Space Saver Settings + count display
        spaceSaver.observeStatus()
                .subscribeFlowableTracked(disposables) {
                    // Saved so the click handlers can read enabled and bytesSaved.
                    spaceSaverStatus = it
                    view.showSpaceSaverStatus(it)
                }

        // Trash badge
        val trashPreferences = mediaRepository.getAlbumStore(mediaRepository.vaultType2)
        mediaRepository.observeFileCount(mediaRepository.vaultType2)
                .subscribeObservableNextTracked(disposables) {
                    // The badge highlights when the last item-added time is later than the last
                    // trash-view time. Both times come from the store fetched once at attach.
                    view.updateTrashBadge(it.toInt(), trashPreferences.lastTrashViewTime < trashPreferences.lastItemAddedTime)
                }

        // Bytes saved
        spaceSaver.observeAlbumSizes()
                .subscribeObservableNextTracked(disposables) {
                    view.showBytesSaved(it.toLong())
                }
    }

    override fun start() {
        super.start()
        // Logs the screen view with the origin passed in by the caller, which may be null.
        analytics.trackEvent(AnalyticsEvents.viewSettingsCloud, "from" to from)
    }

    fun observeAccount() {
        accountManifestRepository.manifestV2Single()
                .subscribeSingleTracked(disposables) { account ->
                    val profile = account.profileRecord
                    view?.showQuota(profile.basicSyncQuota2, profile.premiumSyncQuota2)
                }
    }

    fun persistStatus() {
        PremiumFeatureGate.requireFeatureFromSource(disposables, "private_cloud_status", enabler)
    }

    fun openSpaceSaver() {
        requirePremium(PremiumFeature2.SPACE_SAVER)
    }

    fun closeView() {
        view?.hideProgress()
    }

    @SuppressLint("CheckResult")
    fun onEnableSpaceSaverClicked() {
        val status = backupStatus ?: return
        val syncEnabled = status.isSyncOn
        val storageStatus = spaceSaverStatus ?: return
        val spaceSaverEnabled = storageStatus.enabled
        val bytesSaved = (spaceSaverStatus ?: return).bytesSaved
        // When space saver is already on, the saved-file count is logged on a background
        // scheduler, with errors ignored. The prompt appears at once, and confirming it turns
        // space saver off.
        if (spaceSaverEnabled) {
            spaceSaver.countSpaceSavedFiles()
                    .subscribeOn(SchedulerProvider.background())
                    .subscribeBy(
                            onError = {},
                            onSuccess = {
                                logSpaceSaved(bytesSaved, it)
                            }
                    )
            view?.let {
                it.showSpaceSaverPrompt(bytesSaved, onConfirmed = { disableSpaceSaver() })
            }
        } else {
            // When space saver is off, enabling it requires the premium feature; the callback then
            // decides whether sync must be turned on first.
            requirePremium(PremiumFeature2.SPACE_SAVER, onFeatureActive = {
                confirmSpaceSaverEnable(syncEnabled)
            })
        }
    }

    private fun disableSpaceSaver() {
        spaceSaver.applySpaceSaverSetting(false)
    }

    private fun confirmSpaceSaverEnable(syncEnabled: Boolean) {
        // With sync off, the user must confirm, and enableSpaceSaver then turns sync on before
        // applying the setting. With sync on, the setting is applied directly.
        if (!syncEnabled) {
            view?.showConfirmDialog { enableSpaceSaver() }
        } else {
            spaceSaver.applySpaceSaverSetting(true)
        }
    }

    private fun enableSpaceSaver() {
        view?.setSyncEnabled(true)
        analytics.trackEventSimple(AnalyticsEvents.settingsPrivateCloudOn)
        backupAndSyncManager.enableSync()
        spaceSaver.applySpaceSaverSetting(true)
    }

    fun onSpaceSaverToggled() {
        val status = backupStatus ?: return
        val syncEnabled = status.isSyncOn
        val storageStatus = spaceSaverStatus ?: return
        val spaceSaverEnabled = storageStatus.enabled
        val bytesSaved = (spaceSaverStatus ?: return).bytesSaved
        // With sync on, toggling shows a confirmation, and the confirm path can still stop on low
        // device space. With sync off, toggling simply turns sync on.
        if (syncEnabled) {
            // Ask before turning sync off
            view?.showSpaceSaverConfirm(spaceSaverEnabled, bytesSaved,
                    onConfirmed = { confirmSpaceSaverDisable(bytesSaved) })
        } else {
            view?.setSyncEnabled(true)
            analytics.trackEventSimple(AnalyticsEvents.settingsPrivateCloudOn)
            backupAndSyncManager.enableSync()
        }
    }

    private fun logSpaceSaved(space: Long, count: Int?) {
        // Bytes become whole megabytes by integer division; for example, 5,767,168 bytes give 5.
        analytics.dispatchEvent(AnalyticsEvents.privateCloudDialogSpaceWarning, mapOf(
                "space_needed_mb" to (space / 1024 / 1024),
                "space_saved_items" to count,
                "source" to "private_cloud_settings"))
    }

    private fun confirmSpaceSaverDisable(bytesSaved: Long) {
        // Show an alert if there is not enough free space on the device
        if (bytesSaved * 1.10 > FileUtils.getDataAvailableBytes()) { // 10% buffer
            view?.showInsufficientSpace(bytesSaved)
        } else {
            view?.setSyncEnabled(false)
            analytics.trackEventSimple(AnalyticsEvents.settingsPrivateCloudOff)
            backupAndSyncManager.disableSync()
        }
    }

    fun onBackupToggled() {
        val status = backupStatus ?: return
        val constrained = status.isWifiOnly
        // Flips the Wi-Fi-only flag from the last observed status and logs the event for the new
        // value.
        backupAndSyncManager.setWifiOnly(!constrained)
        analytics.trackEventSimple(
                if (!constrained) AnalyticsEvents.settingsPrivateCloudWifiOn
                else AnalyticsEvents.settingsPrivateCloudWifiOff)
    }

    fun showHelp() {
        enabler.navigateTo(TrashScreen)
    }
}
