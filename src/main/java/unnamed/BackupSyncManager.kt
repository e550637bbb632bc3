/*
 * observeBackupState recomputes a BackupStatus from the latest value of each of its four sources,
 * and the setters act on the same account, connectivity observer and download manager that feed
 * it. Switching sync writes the account's stored flag, then starts or pauses the media download
 * manager.
 */
package unnamed

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables

/**
 * The rewrite backup's switches (sync on or off, Wi-Fi only) and its status, combined from the
 * account's sync setting, the network, the media sync queue and the quota reconciler.
 */
class BackupSyncManager(
    private val accountManifests: AccountManifestLoader,
    private val albumRepository: AlbumRepository4,
    private val mediaDownloadManager: MediaDownloadManager,
    private val quotaReconciler: QuotaReconciler,
    private val connectivityObserver: ConnectivityObserver,
    private val spaceSaverManager: SpaceSaverManager,
) {

    /**
     * combineLatest emits nothing until all four sources have emitted; startWith seeds the stored
     * sync flag so the first status need not wait for a change. LATEST drops stale network and
     * quota values under backpressure.
     */
    fun observeBackupState(): Flowable<BackupStatus> = Flowables.combineLatest(
        accountManifests.manifestV2Single().flatMapPublisher { account ->
            account.observeSyncEnabled().startWith(account.settingsRecord.isSyncEnabled)
        },
        connectivityObserver.observeStatus().toFlowable(BackpressureStrategy.LATEST),
        mediaDownloadManager.observeProgress(),
        quotaReconciler.getQuotaStatusStream().toFlowable(BackpressureStrategy.LATEST)
    ) { isSyncOn, network, queue, quota -> BackupStatus.from(isSyncOn, network, queue, quota) }

    fun enableSync() = setSyncEnabled(true)

    fun disableSync() = setSyncEnabled(false)

    fun setWifiOnly(wifiOnly: Boolean) = connectivityObserver.setWifiOnly(wifiOnly)

    private fun setSyncEnabled(enabled: Boolean) {
        val account = accountManifests.manifestV2
        // The lock is held for the whole transaction, and endTransaction sits in finally so a
        // throwing write still closes it; the download manager is told only after the lock is
        // released.
        synchronized(account.lock) {
            account.beginTransaction(true, 10004)
            try {
                account.settingsRecord.isSyncEnabled = enabled
            } finally {
                account.endTransaction(null)
            }
        }
        if (enabled) mediaDownloadManager.start() else mediaDownloadManager.pause()
    }
}
