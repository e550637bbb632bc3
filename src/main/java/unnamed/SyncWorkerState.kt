package unnamed

import com.galtetor.app.rewrite.debug.SyncWorkType

/**
 * Pending and running counts for one kind of sync work.
 */
data class SyncWorkerState(val type: SyncWorkType, val pendingCount: Int, val runningCount: Int)
