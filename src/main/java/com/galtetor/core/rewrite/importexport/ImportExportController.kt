/*
 * Coordinates media import and export through one shared task queue. An import builds
 * FileImportTask objects under a fresh batch id, registers batch analytics, queues and saves the
 * tasks, then starts the service if any work is queued. An export picks its task kinds by Android
 * version. On Q and later, documents need a saved document-tree URI; without one, a dialog stores
 * the request in pendingExport and opens a tree picker, and onActivityResult replays exportMedia
 * with that request. Results come back through onTaskResult, which requeues retries, removes
 * finished tasks and dispatches the batch event once the batch is empty. activeUris,
 * activeBatchIds and pendingMediaFiles are shared state, each guarded by the instance monitor or
 * its own lock.
 */
package com.galtetor.core.rewrite.importexport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AlertDialog
import com.galtetor.core.rewrite.import_.ImportFile
import com.galtetor.core.rewrite.media.model.MediaFile
import com.safedk.android.utils.Logger
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.UUID
import unnamed.AlbumExportSource
import unnamed.AlbumRepository4
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsEvents
import unnamed.AnalyticsStorage
import unnamed.AppPreferences2
import unnamed.BatchAnalyticsTracker
import unnamed.BatchRequest
import unnamed.DecoyMode
import unnamed.ExportTaskType
import unnamed.FileImportTask
import unnamed.ImportExportAnalytics
import unnamed.ImportItem2
import unnamed.ImportTaskType
import unnamed.LegacyFileExportTask
import unnamed.Logger2
import unnamed.MediaExportTask2
import unnamed.MediaTransferItem
import unnamed.MediaType3
import unnamed.MimeTypes
import unnamed.isOreo
import unnamed.isQ
import unnamed.NamedItem
import unnamed.PreferencesHelper
import unnamed.ResourceIds
import unnamed.RetryableTask
import unnamed.TaskFailure
import unnamed.TaskQueue
import unnamed.TaskRetry
import unnamed.TaskSuccess
import unnamed.UriImportTask
import unnamed.createAndShowSafely
import unnamed.getOriginalMedia
import unnamed.subscribeSingle

/**
 * One instance owns the in-memory task queue and the batch analytics tracker.
 * importExportRepository serves as the task store, and its getBatchId() gives each task its own
 * id, separate from the batch id that groups the tasks.
 */
class ImportExportController(
        private val context: Context,
        private val mediaRepository: AlbumRepository4,
        private val importExportRepository: AnalyticsStorage,
        private val analytics: AnalyticsDispatcher
) {
    /**
     * Holds an export that waits for the user to pick a document tree. Its fields go back to
     * exportMedia unchanged, so the replayed export keeps its original batch id.
     */
    private data class ExportBatch(
            val exportBatchId: String,
            val mediaFiles: List<MediaFile>,
            val albumId: String,
            val deleteOnCompletion: Boolean
    )

    private val taskQueue = TaskQueue()
    private val analyticsTracker = BatchAnalyticsTracker(importExportRepository)

    /**
     * URIs that callers have marked as in progress. isUriPending checks them alongside the queue,
     * and dispatchTasks clears them once their tasks are queued and saved.
     */
    private var activeUris: HashSet<String> = HashSet()
    /**
     * Media files whose tasks succeeded without deleteOnCompletion. onTaskResult adds to it under
     * the list's own monitor, and clearPendingAsync drains it.
     */
    var pendingMediaFiles = mutableListOf<MediaFile>()
    /**
     * Batch ids already emitted by observeTaskUris, so each id passes its filter at most once
     * until retainActiveBatches drops it.
     */
    private val activeBatchIds = HashSet<String>()
    /**
     * The export waiting on the tree picker. It is reset after every tree-picker result, whether
     * or not that export was replayed.
     */
    private var pendingExport: ExportBatch? = null

    companion object {
        private const val REQUEST_CODE_TREE_PICKER = 3001
        private const val TREE_URI_PREFS_KEY = "TREE_URI_PREFS_KEY"

        /**
         * Random UUID string that groups all tasks of one import or export call and keys that
         * call's analytics.
         */
        private fun generateBatch(): String {
            return UUID.randomUUID().toString()
        }

        @JvmStatic
        fun startActivityForResultTracked(activity: Activity, intent: Intent?, requestCode: Int) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V")
            // Does nothing when the intent is null.
            if (intent == null) {
                return
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }

    @MainThread
    fun importItem(
            source: NamedItem,
            itemToImport: ImportFile,
            targetAlbumId: String?,
            fallbackVaultType: DecoyMode
    ): Completable {
        // Single-item form of importItems; the defaults and empty-list handling are the same.
        return importItems(source, listOf(itemToImport), targetAlbumId, fallbackVaultType)
    }

    @MainThread
    fun importItems(
            source: NamedItem,
            itemsToImport: Collection<ImportFile>,
            targetAlbumId: String? = null,
            fallbackVaultType: DecoyMode
    ): Completable {
        // An empty selection completes at once, with no analytics event and no tasks.
        if (itemsToImport.isEmpty()) {
            Logger2.info("URI list to import is empty, cancelling")
            return Completable.complete()
        }

        analytics.trackEvent(
            AnalyticsEvents.importBegin,
            "from" to source.from, "select count" to itemsToImport.size)

        // One batch id for the whole call, shared by every task built below.
        val batchId = generateBatch()

        // With no target album, items go to the vault album for fallbackVaultType.
        val albumIdToImportTo = targetAlbumId ?: mediaRepository.getVaultId(fallbackVaultType)

        // Tasks are built when importItems is called, but nothing is queued until the returned
        // Completable is subscribed.
        val tasks = itemsToImport.map {
            Logger2.d("Importing uri ${it.uri} to $albumIdToImportTo")
            FileImportTask(context,
                    importExportRepository.getBatchId(),
                    importFile = it,
                    targetAlbumId = albumIdToImportTo,
                    fallbackVaultType = fallbackVaultType,
                    deleteOnCompletion = true,
                    batchId = batchId)
        }

        // dispatchTasks calls blockingGet on the album lookup, so the subscribing thread waits on
        // it. The service starts only after the tasks are queued and saved.
        return Completable.fromAction {
                    dispatchTasks(albumIdToImportTo, batchId, source, itemsToImport, tasks)
                }
                .doOnComplete { startServiceIfPending() }
    }

    @MainThread
    fun importItemAt(
            source: NamedItem,
            itemToImport: ImportFile,
            targetAlbumId: String? = null,
            fallbackVaultType: DecoyMode,
            importedAt: Long? = null
    ): Completable {
        // Runs the one import inline on the subscriber's thread. It never goes through taskQueue,
        // saveTasks or the service.
        return Completable.fromCallable {
            analytics.trackEvent(
                    AnalyticsEvents.importBegin,
                    "from" to source.from,
                    "select count" to 1)
            val batchId = generateBatch()
            val albumIdToImportTo = targetAlbumId ?: mediaRepository.getVaultId(fallbackVaultType)
            val album = mediaRepository.getAlbum(albumIdToImportTo).blockingGet()

            Logger2.d("Importing uri ${itemToImport.uri} to $albumIdToImportTo")
            val task = FileImportTask(context,
                    importExportRepository.getBatchId(),
                    importFile = itemToImport,
                    targetAlbumId = albumIdToImportTo,
                    fallbackVaultType = fallbackVaultType,
                    deleteOnCompletion = true,
                    batchId = batchId,
                    importedAt = importedAt)
            // This local shadows the analytics dispatcher field. trackAnalytics still dispatches
            // through the field.
            val analytics = ImportExportAnalytics(
                    batchId = batchId,
                    source = source,
                    taskType = ImportTaskType,
                    selectionCount = 1,
                    isShared = album.isShared)
            analyticsTracker.putAnalytics(batchId, analytics)
            val result = task.doRun()
            // Only success or failure is recorded and tracked, but the batch analytics are removed
            // whatever the result, so a retry result leaves no entry behind.
            if (result is TaskSuccess || result is TaskFailure) {
                analyticsTracker.recordResult(task, result)
                trackAnalytics(analytics)
            }
            analyticsTracker.removeAnalytics(result.batchId)
        }
    }

    @Synchronized
    @WorkerThread
    fun reloadTasks() {
        // Analytics are restored before the saved tasks are queued again, so the entries already
        // exist when those tasks report results.
        analyticsTracker.restoreAnalytics()
        taskQueue.enqueue(importExportRepository.getTasks())
    }

    @Synchronized
    fun isUriPending(uri: String): Boolean {
        // A URI counts as pending if a caller marked it active or the queue still tracks it.
        return activeUris.contains(uri) || taskQueue.isTracked(uri)
    }

    @Synchronized
    fun addActiveUris(uris: Collection<String>) {
        activeUris.addAll(uris)
    }

    fun getCurrentTask() : RetryableTask? {
        return taskQueue.peekTopTask()
    }

    /**
     * Emits ids from observeRemovedIds, merged with the distinct batch ids of the queue's first
     * snapshot only, because take(1) ends that branch after one list.
     */
    fun observeTaskUris(): Observable<String> {
        return taskQueue
            .observeRemovedIds()
            .toObservable()
            .mergeWith(
                taskQueue
                .observeTasks()
                .take(1)
                .toObservable()
                .map { tasks ->
                    tasks.map { it.batchId }.distinct()
                }
                .flatMap {
                    Observable.fromIterable(it)
                }
            )
            .distinct()
            .filter {
                synchronized(activeBatchIds) {
                    if (activeBatchIds.contains(it)) {
                        // batch id was already emitted
                        false
                    } else {
                        activeBatchIds.add(it)
                        true
                    }
                }
            }
    }

    fun observeTasks(): Flowable<List<RetryableTask>> {
        return taskQueue
            .observeTasks()
    }

    fun getTaskCounts(): Pair<Int, Int> {
        return taskQueue.countByType()
    }

    @WorkerThread
    fun getTotalBytes(): Long {
        // Only ImportItem2 tasks count toward the total, so export tasks add no bytes.
        return taskQueue.getTasks().mapNotNull {
            it as? ImportItem2
        }.sumOf {
            it.importFile.size
        }
    }

    fun onTaskResult(task: RetryableTask, result: BatchRequest) {
        if (task is MediaTransferItem) {
            // Only successful transfers that keep their source file are collected for
            // clearPendingAsync.
            if (!task.deleteOnCompletion && result is TaskSuccess) {
                synchronized(pendingMediaFiles) {
                    pendingMediaFiles.add(task.mediaFile)
                }
            }
        }

        when (result) {
            is TaskRetry -> {
                // A retried task stays queued and is refreshed; nothing is recorded for it.
                taskQueue.refreshTask(task)
            }
            is TaskFailure,
            is TaskSuccess -> {
                // A finished task leaves the queue, goes to importExportRepository.addTask and has
                // its result recorded before the batch check below.
                taskQueue.removeTask(task)
                importExportRepository.addTask(task)
                analyticsTracker.recordResult(task, result)

                // The batch event fires once, for the task that leaves its batch empty. For a
                // batch of three tasks it fires after the third result, and only if the tracker
                // still holds analytics for that batch.
                if (taskQueue.hasNoTaskForBatch(task.batchId)) {
                    val analyticsInfo = analyticsTracker.getAnalytics(result.batchId)
                    analyticsInfo?.also { analytics ->
                        trackAnalytics(analytics)

                        analyticsTracker.removeAnalytics(result.batchId)
                    }
                }
            }
        }
    }

    private fun trackAnalytics(analyticsData: ImportExportAnalytics) {
        val event = if (analyticsData.taskType == ImportTaskType) {
            AnalyticsEvents.importEvent
        } else {
            AnalyticsEvents.export
        }

        val totalCount = analyticsData.let {
            // documentCount is left out of the total. For example, 4 photos, 2 videos and 1
            // failure give a select count of 7 and an imported count of 6.
            it.photoCount + it.videoCount + it.failedCount
        }

        val eventData = mutableMapOf(
            "from" to analyticsData.source.from,
            "select count" to totalCount,
            "photo count" to analyticsData.photoCount,
            "video count" to analyticsData.videoCount,
            "document count" to analyticsData.documentCount,
            "failed item count" to analyticsData.failedCount,
            "time taken" to analyticsData.totalTimeTaken,
            "resumed count" to analyticsData.resumedCount,
            "failure reasons" to run {
                "[${analyticsData.failureReasons.size}]:" +
                analyticsData.failureReasons.joinToString(";") {
                    it
                }
            }.take(1024),
            "is shared" to analyticsData.isShared
        )

        if (event == AnalyticsEvents.importEvent) {
            // Import events only: successes equal photos plus videos, since the failures are taken
            // back out.
            eventData += ("imported count" to totalCount - analyticsData.failedCount)
        }

        analytics.dispatchEvent(event, eventData)
    }

    fun requestPermissions() {
        // Only sets a preference flag; no system permission request is made here.
        AppPreferences2.setPreferencesSharedFromOutside(context, true)
    }

    @MainThread
    @Synchronized
    fun startServiceIfPending() {
        // Calling this with an empty queue only logs, so it is harmless to call after every
        // enqueue.
        if (taskQueue.hasTasks()) {
            Logger2.info("Starting import/export service")
            val serviceIntent = ImportExportService.createIntent(context)
            // From Oreo on, a service started this way must use startForegroundService.
            if (isOreo()) {
                context.startForegroundService(serviceIntent)
            } else {
                context.startService(serviceIntent)
            }
        } else {
            Logger2.info("No pending tasks to import or export.")
        }
    }

    @Synchronized
    fun removeActiveUris(uris: Collection<String>) {
        // Called by dispatchTasks once tasks are queued, which ends the URIs' active mark.
        activeUris.removeAll(uris.toSet())
    }

    fun isTreePickerRequest(requestCode: Int): Boolean {
        // Lets callers route results to onActivityResult only when the request came from the tree
        // picker started in exportMedia.
        return requestCode == REQUEST_CODE_TREE_PICKER
    }

    @MainThread
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, result: Intent?) {
        // Results for other request codes return early and leave pendingExport untouched.
        if (requestCode != REQUEST_CODE_TREE_PICKER) {
            return
        }

        if (resultCode == Activity.RESULT_OK && result != null) {
            val treeUri = result.data
            if (treeUri != null) {
                // The write grant is made persistable, so the tree URI saved below stays usable
                // after the app restarts.
                context.contentResolver.takePersistableUriPermission(
                    treeUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                val editor = PreferencesHelper.sharedPreferences(context).edit()
                editor.putString(TREE_URI_PREFS_KEY, treeUri.toString())
                editor.apply()

                // Replays the stored export. Because the tree URI is now saved, exportMedia skips
                // the dialog and builds the tasks.
                pendingExport?.let {
                    exportMedia(
                        activity,
                        it.albumId,
                        it.mediaFiles,
                        it.deleteOnCompletion,
                        it.exportBatchId
                    )
                }
            }
        }

        // A cancelled picker, or one with no data, drops the pending export without building any
        // tasks.
        pendingExport = null
    }

    @Synchronized
    fun retainActiveBatches(activeBatchIds: Set<String>) {
        // Forgets emitted batch ids that are no longer active, so a forgotten id can be emitted
        // again by observeTaskUris.
        synchronized(this.activeBatchIds) {
            this.activeBatchIds.retainAll(activeBatchIds)
        }
    }

    fun clearPendingList() {
        pendingMediaFiles.clear()
    }

    fun clearPendingAsync(): Completable {
        // Takes a snapshot under the lock. After countFiles succeeds, only the snapshot's files
        // are removed, so files added in the meantime stay in the list.
        val snapshot = synchronized(pendingMediaFiles) { pendingMediaFiles.toList() }
        return mediaRepository
            .countFiles(snapshot)
            .doOnSuccess {
                synchronized(pendingMediaFiles) {
                    snapshot.forEach { file -> pendingMediaFiles.remove(file) }
                }
            }
            .ignoreElement()
    }

    @MainThread
    fun exportMedia(
            activity: Activity,
            albumId: String,
            mediaFiles: List<MediaFile>,
            deleteOnCompletion: Boolean = true,
            exportBatchId: String = generateBatch()
    ) {
        if (mediaFiles.isEmpty()) {
            Logger2.info("Media file list to export is empty, cancelling")
            return
        }
        // The whole batch counts as shared if any one file is shared.
        val isShared = mediaFiles.any { it.isShared }
        // before Android 10 every file goes through the same export task
        val tasks = if (!isQ()) {
            mediaFiles.map {
                Logger2.d("Exporting file ${it.id}")
                LegacyFileExportTask(context, importExportRepository.getBatchId(), mediaFile = it, batchId = exportBatchId, deleteOnCompletion = deleteOnCompletion)
            }.also {
                analyticsTracker.putAnalytics(
                    exportBatchId,
                    ImportExportAnalytics(
                        batchId = exportBatchId,
                        source = AlbumExportSource(albumId),
                        taskType = ExportTaskType,
                        selectionCount = it.size,
                        isShared = isShared)
                )
            }
        } else {
            // Documents are files whose original media is neither image nor video. Files with no
            // original media land in neither list and are not exported.
            val documentFiles = mediaFiles.filter {
                val media = it.getOriginalMedia()
                media != null && !MimeTypes.isImage(media.mimeType) && !MimeTypes.isVideo(media.mimeType)
            }
            val mediaExports = mediaFiles.filter {
                val media = it.getOriginalMedia()
                // Live photos export as media whatever their MIME type.
                media != null && (it.type == MediaType3.LIVE_PHOTO || MimeTypes.isImage(media.mimeType) || MimeTypes.isVideo(media.mimeType))
            }

            val treeUriString = PreferencesHelper.sharedPreferences(context).getString(TREE_URI_PREFS_KEY, null)
            val treeUri = treeUriString?.let { Uri.parse(it) }
            // A tree URI is needed only when the selection holds documents. Without one, the whole
            // selection waits for the picker and no tasks are built now.
            if (documentFiles.isNotEmpty() && treeUri == null) {
                AlertDialog.Builder(activity)
                    .setMessage(ResourceIds.export_tree_picker_message)
                    .setPositiveButton(ResourceIds.dialog_ok) { _, _ ->
                        pendingExport = ExportBatch(
                            exportBatchId = exportBatchId,
                            mediaFiles = mediaFiles,
                            albumId = albumId,
                            deleteOnCompletion = deleteOnCompletion
                        )
                        val tree = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
                            flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        }
                        startActivityForResultTracked(activity, tree, REQUEST_CODE_TREE_PICKER)
                    }
                    .setCancelable(false)
                    .createAndShowSafely()
                // The empty list still goes through the enqueue step below, which then adds
                // nothing.
                emptyList<RetryableTask>()
            } else {
                val documentTasks = documentFiles.map {
                    Logger2.d("Exporting document ${it.id}")
                    UriImportTask(context,
                        importExportRepository.getBatchId(),
                        mediaFile = it,
                        treeUri = treeUri,
                        deleteOnCompletion = deleteOnCompletion,
                        batchId = exportBatchId)
                }

                val fileExportTasks = mediaExports.map {
                    Logger2.d("Exporting media ${it.id}")
                    MediaExportTask2(context,
                        importExportRepository.getBatchId(), mediaFile = it, batchId = exportBatchId, deleteOnCompletion = deleteOnCompletion)
                }
                // Media tasks are queued before document tasks, and the batch's selection count
                // covers both.
                val combinedTasks = fileExportTasks + documentTasks
                analyticsTracker.putAnalytics(
                    exportBatchId,
                    ImportExportAnalytics(
                        batchId = exportBatchId,
                        source = AlbumExportSource(albumId),
                        taskType = ExportTaskType,
                        selectionCount = combinedTasks.size,
                        isShared = isShared)
                )
                combinedTasks
            }
        }

        // Queues and saves the tasks off the calling flow, then checks whether the service should
        // start.
        Single.fromCallable {
                    taskQueue.enqueue(tasks)
                    importExportRepository.saveTasks(tasks)
                }
                .subscribeSingle { startServiceIfPending() }
    }

    private fun dispatchTasks(
            albumId: String,
            batchId: String,
            source: NamedItem,
            importFiles: Collection<ImportFile>,
            tasks: List<RetryableTask>
    ) {
        // Blocks to read the album's isShared flag for the batch analytics.
        val album = mediaRepository.getAlbum(albumId).blockingGet()
        analyticsTracker.putAnalytics(
                batchId,
                ImportExportAnalytics(
                        batchId = batchId,
                        source = source,
                        taskType = ImportTaskType,
                        selectionCount = importFiles.size,
                        isShared = album.isShared))
        taskQueue.enqueue(tasks)
        importExportRepository.saveTasks(tasks)
        // Active marks are cleared only after the tasks are queued and saved.
        removeActiveUris(tasks.map { (it as FileImportTask).importFile.uri })
    }

    @JvmName("pendingMediaFilesList")
    fun getPendingMediaFiles(): List<MediaFile> {
        return pendingMediaFiles
    }
}
