/*
 * Callbacks a backup-and-sync screen implements so a presenter can push replicator status, counts,
 * network status, configuration, messages and work state to it.
 */
package unnamed

import com.couchbase.lite.ReplicatorConfiguration
import com.couchbase.lite.ReplicatorStatus

interface BackupSyncView : BaseView2 {
    fun showReplicatorStatus(update: ReplicatorStatus)
    fun showBackupCounts(backedUpCount: Int, b2Count: Int, othersCount: Int)
    fun showProgress(update: NetworkMonitor.NetworkStatus)
    fun showConfiguration(update: ReplicatorConfiguration?)
    fun showMessage(message: String)
    fun showSyncUpdate(update: WorkManagerState)
}
