package unnamed

/**
 * The rewrite backup's state as the settings screens show it: whether sync is off, on, syncing or
 * paused (and why), the queued transfers and the quota's use. Item counts are files.
 */
data class BackupStatus(
    val syncStatus: SyncStatus,
    val isSyncOn: Boolean,
    val isWifiOnly: Boolean,
    val networkStatus: NetworkStatus,
    val uploadCount: Int,
    val downloadCount: Int,
    val quota: QuotaStatus2
) {
    /** Transfers still queued. */
    val pendingCount: Int get() = uploadCount + downloadCount

    /** Files backed up plus files kept only on this device. */
    val totalCount: Int get() = quota.used + quota.local

    val isOverQuota: Boolean get() = quota.used >= quota.quota

    companion object {
        /**
         * Off when sync is off; syncing while transfers are queued and the network allows them,
         * paused while they wait for a network; else on.
         */
        fun from(isSyncOn: Boolean, network: ConnectivityStatus, queue: SyncQueueStatus, quota: QuotaStatus2): BackupStatus {
            val networkStatus = when {
                network.isInAirplaneMode -> NetworkStatus.PLANE_MODE
                !network.isOnline -> NetworkStatus.NO_CONNECTION
                !network.allowsSync -> NetworkStatus.WIFI_ONLY
                else -> NetworkStatus.NONE
            }
            val syncStatus = when {
                !isSyncOn -> SyncStatus.OFF
                queue.hasPending && network.allowsSync -> SyncStatus.SYNCING
                queue.hasPending -> SyncStatus.PAUSED
                else -> SyncStatus.ON
            }
            return BackupStatus(syncStatus, isSyncOn, network.isSyncOverWiFiOnly, networkStatus,
                queue.pendingUploads, queue.pendingDownloads, quota)
        }
    }
}
