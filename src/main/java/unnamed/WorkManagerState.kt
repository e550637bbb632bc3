/*
 * Snapshot of pending and running work counts, overall and for sync, plus per-worker sync states.
 */
package unnamed

data class WorkManagerState(
    val pendingWorkCount: Int,
    val runningWorkCount: Int,
    val pendingSyncWorkCount: Int,
    val runningSyncWorkCount: Int,
    val syncWorkerStates: List<SyncWorkerState>,
)
