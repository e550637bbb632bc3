/*
 * Feeds a debug sync screen with live WorkManager job counts, storage provider backup counts,
 * replicator status and network status. attachView connects each source to the view and tracks
 * every subscription in disposables. Work info lists pass through a relay and are turned into a
 * WorkManagerState of pending and running counts. The presenter can also cancel and prune file
 * sync work, or open the import screen for the real vault.
 */
package com.galtetor.app.rewrite.debug

import android.annotation.SuppressLint
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.couchbase.lite.ReplicatorChange
import io.reactivex.BackpressureStrategy
import io.reactivex.Single
import unnamed.BackupSyncView
import unnamed.BasePresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import unnamed.ImportScreenArgs
import unnamed.Logger
import unnamed.MediaDatabaseReplicator
import unnamed.MediaRepository
import unnamed.NetworkMonitor
import unnamed.StorageProviderStat
import unnamed.SyncWorkerState
import unnamed.VaultType
import unnamed.WorkManagerState
import unnamed.subscribeFlowableTracked
import unnamed.subscribeObservableNextTracked
import unnamed.subscribeSingleTracked

@SuppressLint("VisibleForTests", "RestrictedApi")
class WorkManagerPresenter constructor(
    private val lifecycleOwner: LifecycleOwner,
    private val workManager: WorkManager,
    private val mediaRepository: MediaRepository,
    private val mediaDatabaseReplicator: MediaDatabaseReplicator,
    private val networkMonitor: NetworkMonitor
) : BasePresenter<BackupSyncView>(), Observer<List<WorkInfo>> {

    /**
     * Seeded with an empty list, so the view's first WorkManagerState has all counts at zero until
     * WorkManager's LiveData delivers a list.
     */
    private val stateSubject: BehaviorRelay<List<WorkInfo>> = BehaviorRelay.createDefault(listOf())

    override fun attachView(view: BackupSyncView) {
        super.attachView(view)
        // Only unfinished work is queried, so every info reaching processWorkInfoUpdate is
        // blocked, enqueued or running, and "pending" there means blocked or enqueued.
        val filter = WorkQuery.fromStates(WorkInfo.State.BLOCKED, WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)
        // This LiveData observation is bound to lifecycleOwner rather than to disposables.
        workManager.getWorkInfosLiveData(filter).observe(lifecycleOwner, stateSubject::accept)

        // LATEST keeps only the newest list when the view falls behind. No data is lost because
        // each list is a full snapshot.
        stateSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .map(::processWorkInfoUpdate)
                .subscribeFlowableTracked(disposables, view::showSyncUpdate)

        mediaRepository.observeStorageProviders()
                .subscribeObservableNextTracked(disposables, ::updateStorageState)

        mediaDatabaseReplicator.observeReplicatorChanges()
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeFlowableTracked(disposables, ::updateReplicatorState)

        // distinctUntilChanged calls showProgress only when the status differs from the previous
        // one.
        networkMonitor
            .networkStatus
            .distinctUntilChanged()
            .subscribeObservableNextTracked(disposables, view::showProgress)
    }

    private fun updateReplicatorState(update: ReplicatorChange) {
        view?.showReplicatorStatus(update.status)
        view?.showConfiguration(update.replicator.config)
    }

    private fun updateStorageState(updates: List<StorageProviderStat>) {
        // showBackupCounts is called once per provider, in list order. An empty list leaves the
        // view untouched.
        updates.forEach {storageProviderStat ->
            view?.showBackupCounts(
                storageProviderStat.totalBackedUpFileCount,
                storageProviderStat.backblazeBackedUpCount,
                storageProviderStat.unknownBackedUpCount
            )
        }
    }

    /**
     * Feeds the same relay that attachView's LiveData observer uses, so the update also reaches
     * the view through processWorkInfoUpdate.
     */
    override fun onChanged(value: List<WorkInfo>) {
        Logger.info("Worker Update: ${value.size}")
        stateSubject.accept(value)
    }

    fun showSyncMessage() {
        navigator.navigateTo(ImportScreenArgs(mediaRepository.getVaultId(VaultType.REAL)))
    }

    fun schedulePrune() {
        createPruneSingle()
                .subscribeSingleTracked(disposables) { _ -> view?.showMessage("Work Manager Sync Queue Pruned!") }
    }

    /**
     * Each get() blocks until its WorkManager operation completes and rethrows any failure, which
     * makes the Single fail. Cancelling runs first so that the sync work is already finished when
     * pruneWork removes finished work.
     */
    private fun createPruneSingle(): Single<Unit> = Single.fromCallable {
        workManager.cancelAllWorkByTag("file_sync_work")
            .result
            .get()

        workManager.pruneWork()
            .result
            .get()
    }

    private fun List<WorkInfo>.runningCount() : Int = count { workInfo -> workInfo.state == WorkInfo.State.RUNNING }

    // Pending and running counts for all work, for sync work, and for each kind of sync work.
    private fun processWorkInfoUpdate(workInfos: List<WorkInfo>) : WorkManagerState {
        // For example, 5 infos with 2 running give 3 pending and 2 running overall.
        val listSize = workInfos.size
        val stateRunningCount = workInfos.runningCount()

        // Per-kind counts use only work tagged "file_sync_work". Work carrying several kind tags
        // is counted under each of those kinds.
        val syncWorkInfos = workInfos.filter { wrk -> wrk.tags.contains("file_sync_work") }
        val syncWorkRunning = syncWorkInfos.runningCount()

        val downloadWorkers = syncWorkInfos
            .filter { wrk -> wrk.tags.contains("file_download_work") }
            .let { downloadWorkInfo ->
            val downloadRunning = downloadWorkInfo.runningCount()
            SyncWorkerState(SyncWorkType.Download, downloadWorkInfo.size - downloadRunning, downloadRunning)
        }

        val uploadWorkers = syncWorkInfos
            .filter { wrk -> wrk.tags.contains("file_upload_work") }
            .let { uploadWorkInfo ->
            val uploadRunning = uploadWorkInfo.runningCount()
            SyncWorkerState(SyncWorkType.Upload, uploadWorkInfo.size - uploadRunning, uploadRunning)
        }

        val reuploadWorkers = syncWorkInfos
            .filter { wrk -> wrk.tags.contains("file_reupload_work") }
            .let { reploadWorkInfo ->
                val reuploadRunning = reploadWorkInfo.runningCount()
                SyncWorkerState(SyncWorkType.Reupload, reploadWorkInfo.size - reuploadRunning, reuploadRunning)
        }

        // The arguments are total pending, total running, sync pending, sync running, then the
        // Download, Upload and Reupload states in that order.
        return WorkManagerState(listSize - stateRunningCount,
                                stateRunningCount,
                                syncWorkInfos.size - syncWorkRunning,
                                syncWorkRunning,
                                listOf(downloadWorkers, uploadWorkers, reuploadWorkers))
    }

}
