package unnamed

import android.content.Context
import android.net.Uri
import androidx.core.content.edit
import androidx.exifinterface.media.ExifInterface
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkContinuation
import androidx.work.WorkManager
import com.jakewharton.rxrelay2.BehaviorRelay
import com.galtetor.app.App
import com.galtetor.core.rewrite.media.model.Media
import com.galtetor.core.rewrite.media.model.MediaFile
import com.galtetor.core.rewrite.sync.worker.download.DownloadMediaFileWorker
import com.galtetor.core.rewrite.sync.worker.download.DownloadMediaMipmapWorker
import com.galtetor.core.rewrite.sync.worker.upload.ReuploadMediaWorker
import com.galtetor.core.rewrite.sync.worker.upload.UploadMediaWorker
import com.galtetor.core.rewrite.sync.worker.verify.VerifyMediaWorker
import com.galtetor.core.utilities.FileUtils
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.rxkotlin.toObservable
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

/**
 * Queues and tracks upload, download, reupload and verification work for media files.
 */
class MediaSyncManager(
    private val context: Context,
    private val mediaRepository: MediaRepository,
    private val syncRepository: FileSyncController,
    private val fileSyncApi: FileServiceClient,
    private val safeSendApi: CloudApiClient,
    private val networkMonitor: BackupNetworkMonitor,
    private val workManager: WorkManager,
    private val switchboard: SwitchboardConfigManager
) : MediaDownloadManager {
    private var downloadedBytes = 0L
    private val started = AtomicBoolean(false)
    private val queueState = BehaviorRelay.createDefault(SyncQueueStatus(0, 0, QuotaState.OFF, 0))
    private val disposables = CompositeDisposable()

    private val constraints by lazy {
        Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
    }

    private val settings by lazy { App.settings.spaceSaverManager }

    /**
     * Keep track of currently queued/running downloadSync work
     * so we don't repeatedly queue up work or spawn multiple threads to
     * downloadSync the same file.
     */
    companion object SyncWorkTags {
        private val lockMap: ConcurrentHashMap<String, ReentrantLock> = ConcurrentHashMap()

        @Synchronized
        fun clearLocks() = lockMap.clear()

        @Synchronized
        fun getLock(mediaFileId: String) = lockMap.getOrPut(mediaFileId) { ReentrantLock() }

        @Synchronized
        fun releaseLock(mediaFileId: String) { lockMap.remove(mediaFileId) }

        private fun downloadLocalSuffix(file: MediaFile, makeLocal: Boolean) = "${file.id}-Download-Local"
        private fun previewSuffix(file: MediaFile) = "${file.id}-DownloadPreviewAndThumbnail"
        private fun reuploadSuffix(file: MediaFile) = "${file.id}-Reupload"
        private fun uploadSuffix(file: MediaFile) = "${file.id}-Upload"
        private fun verificationSuffix(file: MediaFile) = "${file.id}-Verification"
    }

    override fun queueOriginalDownload(mediaFile: MediaFile, makeLocal: Boolean) {
        logMessage("Queueing download for ${mediaFile.id}")

        val workData = mediaFile.toLocalWorkData(makeLocal)
        val request = OneTimeWorkRequestBuilder<DownloadMediaFileWorker>()
            .setInputData(workData)
            .setConstraints(getUnmeteredConstraints())
            .addTag(mediaFile.id)
            .addTag("file_download_work")
            .addTag("file_sync_work")
            .build()

        // Mark this local file as queued up for download
        val record = buildFileSyncRecord(mediaFile, SyncAction.DOWNLOAD)
        // The PENDING record is written before enqueueing, so the status stream counts this
        // download.
        syncRepository.addInternalFile(record)

        // The unique name is built from the file id alone. With KEEP, a second download request
        // for the same file is dropped while the first is pending or running.
        val workTagSuffix = SyncWorkTags.downloadLocalSuffix(mediaFile, makeLocal)
        workManager.enqueueUniqueWork(workTagSuffix, ExistingWorkPolicy.KEEP, request)
    }

    /**
     * Removes the [mediaFileId] download in progress from the sync queue
     * and clears the downloadSync locks.
     */
    override fun cancelMediaDownload(mediaFileId: String) {
        logMessage("Cancelling sync work for $mediaFileId")
        // Every request built here is tagged with the file id. This cancels upload, reupload,
        // download, thumbnail and verification work for the file together.
        workManager.cancelAllWorkByTag(mediaFileId)
        syncRepository.removeMediaFile(mediaFileId)
        SyncWorkTags.releaseLock(mediaFileId)
    }

    override fun downloadMissingMedia(skipSpaceSaverCheck: Boolean, makeLocal: Boolean): Single<Int> {
        // Each matching file is queued as it passes. The result is how many were queued.
        return mediaRepository.allMediaFiles
            .flatMapObservable { Observable.fromIterable(it) }
            .filter { isDownloadNeeded(skipSpaceSaverCheck, it) }
            .subscribeOn(AppExecutors.dbScheduler)
            .doOnNext { queueOriginalDownload(it, makeLocal) }
            .count()
            .map { it.toInt() }
    }

    override fun getBytesRemaining(): Long {
        return context.sharedPreferences().getLong("last_update_time", -1)
    }

    override fun getMediaUri(mediaFile: MediaFile): Uri {
        val fileId = mediaFile.id
        val isVideo = mediaFile.mediaList.any { media -> media.type == MediaType.VIDEO }

        // Only videos with a non-blank id get a remote URL. Any failure yields Uri.EMPTY rather
        // than an exception.
        return if (fileId.isNotBlank() && isVideo) {
            runCatching { Uri.parse(fileSyncApi.getVideoUrl(fileId)) }
                .getOrNull() ?: Uri.EMPTY
        } else {
            Uri.EMPTY
        }
    }

    override fun clearQueue() {
        downloadedBytes = 0
    }

    override fun setBytesLimit(bytes: Long) {
        // Bytes accumulate until clearQueue() or start() resets them. The next queue update
        // publishes the total as downloadSpaceUsed.
        downloadedBytes += bytes
    }

    private fun getUnmeteredConstraints(): Constraints {
        // Backup on Wi-Fi only maps to UNMETERED. Upload, reupload and original downloads use
        // this. Thumbnails and verification use the fixed CONNECTED constraints.
        val networkType = if (networkMonitor.isBackupOnWifi()) {
            NetworkType.UNMETERED
        } else {
            NetworkType.CONNECTED
        }

        return Constraints.Builder()
            .setRequiredNetworkType(networkType)
            .build()
    }

    /**
     * Builds a pending sync record covering all media of [mediaFile].
     */
    private fun buildFileSyncRecord(
        mediaFile: MediaFile,
        syncType: SyncAction
    ): FileSyncModel {
        // Every media entry starts PENDING with an empty second field.
        return FileSyncModel(
            mediaFile.id,
            syncType,
            SyncState.PENDING,
            mediaFile.vaultType,
            mediaFile.mediaList.map { InternalMediaSync(it.buildFileName(mediaFile.id), "") }
        )
    }

    private fun getWorkConstraints() = constraints

    /**
     * Determines what download work, if any, a file needs.
     */
    private fun resolveSyncType(
        mediaFile: MediaFile,
        skipSpaceSaverCheck: Boolean = false
    ): SyncAction {
        logMessage("Checking if file is for download ${mediaFile.id}")

        if (mediaFile.backupState != BackupState.BACKED_UP) {
            return SyncAction.NONE
        }

        val hasWholeFile = MediaFileCache.hasAllSelectedFiles(context, mediaFile)
        // Only media whose type is not previewable are checked here. An empty list counts as
        // complete.
        val hasAllPreviewFiles = mediaFile.mediaList.filter { !it.type.isOriginalType() }
            .all {
                MediaFileCache.isFileComplete(context, mediaFile.id, it.type, it.dataSize, mediaFile.isLegacyMigrated)
            }

        // We have everything, nothing to download
        if (hasWholeFile && hasAllPreviewFiles) {
            return SyncAction.NONE
        }

        if (!skipSpaceSaverCheck && settings.isSpaceSaverEnabled()) {
            // A null lock state means no work is queued for the file.
            val isLocked = mediaRepository.isAlbumLocked(mediaFile.albumId) ?: return SyncAction.NONE
            // Album is not locked and some files are missing
            if (!isLocked && !hasAllPreviewFiles) {
                return SyncAction.DOWNLOAD_THUMBNAILS
            }

            // If reading the meta fails, the file is treated as not space saved. It then falls
            // through to the whole-file check below.
            val isSpaceSaved = runCatching { settings.getMeta(mediaFile).blockingGet().isSpaceSaved }
                .getOrNull() ?: false
            val hasUploadedPreviews = mediaFile.mediaList
                .filter { media -> media.isThumbnailOrPreview }
                .any { media -> media.isUploadedAndVerified }

            // Space saved: only fetch missing files when the previews are uploaded
            if (isSpaceSaved) {
                return if (!hasAllPreviewFiles && hasUploadedPreviews) {
                    SyncAction.DOWNLOAD_THUMBNAILS
                } else {
                    SyncAction.NONE
                }
            }
        }
        // Without the whole file, download it entirely
        return if (hasWholeFile) {
            SyncAction.DOWNLOAD_THUMBNAILS
        } else {
            SyncAction.DOWNLOAD
        }
    }

    private fun logMessage(message: String) = ErrorLogger.tag("MediaSyncManager").log(message)

    private fun isEligibleForReupload(mediaFile: MediaFile): Boolean {
        logMessage("Checking if file is eligible for reupload ${mediaFile.id}")
        // All conditions must hold. The flag defaults to false, so without a switchboard value
        // nothing is reuploaded. The cache check runs last because it touches the file system.
        return switchboard.getBooleanFlag("backblaze-reupload", false) &&
                mediaFile.isOwned &&
                mediaFile.backupState == BackupState.BACKED_UP &&
                mediaFile.storageProvider == BackupProvider.UNKNOWN &&
                MediaFileCache.hasAllSelectedFiles(context, mediaFile)
    }

    /**
     * Checks if a file should be uploaded.
     *
     * @return False if the file is not ready for upload at all.
     */
    private fun needsUpload(mediaFile: MediaFile): Boolean {
        logMessage("Checking if file is for upload ${mediaFile.id} - ${mediaFile.backupState}")

        // Only CAN_BE_BACKED_UP files are uploaded, and only once every constituent file is
        // complete locally.
        return if (mediaFile.backupState == BackupState.CAN_BE_BACKED_UP) {
            // check if a file has all the constituent files complete
            MediaFileCache.hasAllFiles(context, mediaFile)
        } else {
            false
        }
    }

    /**
     * Do we need to send a file for reverification?
     */
    private fun needsVerification(mediaFile: MediaFile): Boolean {
        // Legacy migrated unsupported files are skipped for reverification
        if (mediaFile.isLegacyMigrated && mediaFile.isPlainPhoto) {
            logMessage("Skipping legacy migrated unsupported file from reverification ${mediaFile.id}")
            return false
        }

        return if (mediaFile.backupState == BackupState.BACKED_UP) {
            mediaFile.mediaList.any { !it.isVerified || !it.isUploaded }
        } else {
            false
        }
    }

    private fun cleanUpWork(mediaFile: MediaFile) {
        logMessage("No work for ${mediaFile.id}, cleaning up")
        // This cancels every job tagged with the file id and drops its sync record, so files
        // needing no work leave the queue counts.
        cancelMediaDownload(mediaFile.id)
    }

    private fun onQueueUpdate(mediaSyncStatus: MediaSyncStatus) {
        logMessage("Sync queue: size ${mediaSyncStatus.pendingDownloads + mediaSyncStatus.pendingUploads}, locks ${lockMap.size}")
        // The copy keeps the current state. An update is published only when a field actually
        // changed.
        val state = queueState.value?.copy(
            pendingUploads = mediaSyncStatus.pendingUploads,
            pendingDownloads = mediaSyncStatus.pendingDownloads,
            downloadSpaceUsed = downloadedBytes
        )
        val oldState = queueState.value

        if (state != null && state != oldState) {
            logMessage("Sync queue: $state")
            queueState.accept(state)
        }
    }

    private fun queueReupload(mediaFile: MediaFile) {
        logMessage("Queueing reupload for ${mediaFile.id}")
        // The sorted media order is the chain order. WorkManager starts each request only after
        // the previous one succeeds. The unique name is per file with KEEP, so a new chain for a
        // file whose chain still exists is ignored. An empty media list leaves continuation null
        // and enqueues nothing.
        val requests = mediaFile.mediaList
            .sorted()
            .map { media ->
                OneTimeWorkRequestBuilder<ReuploadMediaWorker>()
                    .setInputData(mediaFile.toTargetWorkData(media.type))
                    .setConstraints(getUnmeteredConstraints())
                    .addTag(mediaFile.id)
                    .addTag(media.type.name)
                    .addTag("file_reupload_work")
                    .addTag("file_sync_work")
                    .build()
            }
        // Chain the requests so they run one after another
        var continuation: WorkContinuation? = null
        requests.forEachIndexed { index, request ->
            continuation = if (index == requests.indices.first) {
                workManager.beginUniqueWork(
                    SyncWorkTags.reuploadSuffix(mediaFile),
                    ExistingWorkPolicy.KEEP,
                    request
                )
            } else {
                continuation?.then(request)
            }
        }
        continuation?.enqueue()
    }

    private fun queueUpload(mediaFile: MediaFile) {
        logMessage("Queueing upload for ${mediaFile.id}")
        val requests = mediaFile.mediaList
            .sorted()
            .map { media ->
                OneTimeWorkRequestBuilder<UploadMediaWorker>()
                    .setInputData(mediaFile.toTargetWorkData(media.type))
                    .setConstraints(getUnmeteredConstraints())
                    .addTag(mediaFile.id)
                    .addTag(media.type.name)
                    .addTag("file_upload_work")
                    .addTag("file_sync_work")
                    .build()
            }
        // Mark this local file as queued up for upload
        syncRepository.addInternalFile(buildFileSyncRecord(mediaFile, SyncAction.UPLOAD))

        // Chain the requests so they run one after another
        var continuation: WorkContinuation? = null
        requests.forEachIndexed { index, request ->
            continuation = if (index == requests.indices.first) {
                workManager.beginUniqueWork(
                    SyncWorkTags.uploadSuffix(mediaFile),
                    ExistingWorkPolicy.KEEP,
                    request
                )
            } else {
                continuation?.then(request)
            }
        }
        continuation?.enqueue()
    }

    override fun pause() {
        // stop() cancels all sync work, so start() requeues everything from the current file
        // states.
        logMessage("Restart file syncing")
        stop()
        start()
    }

    fun queueThumbnailDownload(mediaFile: MediaFile) {
        logMessage("Queueing mipmap download for ${mediaFile.id}")
        val request = OneTimeWorkRequestBuilder<DownloadMediaMipmapWorker>()
            .setInputData(mediaFile.toLocalWorkData(false))
            .setConstraints(getWorkConstraints())
            .addTag(mediaFile.id)
            .addTag("file_download_thumbnails_work")
            .addTag("file_sync_work")
            .build()

        workManager.enqueueUniqueWork(SyncWorkTags.previewSuffix(mediaFile), ExistingWorkPolicy.KEEP, request)
    }

    private fun queueVerification(mediaFile: MediaFile) {
        logMessage("Queueing file verification for ${mediaFile.id}")
        val request = OneTimeWorkRequestBuilder<VerifyMediaWorker>()
            .setInputData(mediaFile.toBasicWorkData())
            .setConstraints(getWorkConstraints())
            .addTag(mediaFile.id)
            .addTag("file_verification_work")
            .addTag("file_sync_work")
            .build()

        workManager.enqueueUniqueWork(SyncWorkTags.verificationSuffix(mediaFile), ExistingWorkPolicy.KEEP, request)
    }

    override fun start() {
        if (started.get()) {
            logMessage("Media sync manager already started!")
            return
        }

        logMessage("Starting media sync manager")
        // The byte total restarts at 0 and INITIALIZING is published before any work is queued.
        downloadedBytes = 0
        queueState.value?.copy(state = QuotaState.INITIALIZING)?.also { queueState.accept(it) }
        syncRepository.startSync()

        disposables.add(
            syncRepository.observeSyncStatus()
                .subscribeOn(AppExecutors.uiScheduler)
                .observeOn(AppExecutors.uiScheduler)
                .subscribeBy(
                    onError = { ErrorLogger.d(it) },
                    onNext = { onQueueUpdate(it) }
                )
        )

        /**
        * OBSERVE FILE CHANGE EVENTS
        */
        logMessage("Starting to observe file event updates")
        // File events only choose between upload and the download path. Reupload and verification
        // are decided only in the full scan at start().
        // The event relay is hot, so the subscription is made here, on the calling thread, before
        // the scan below reads the files and before ACTIVE is published (the quota reconciler
        // marks files for backup as soon as it sees ACTIVE). Subscribed on the db thread instead,
        // it came only after the scan had read the files: a change in between reached neither, and
        // the file was never queued.
        disposables.add(
            mediaRepository.observeEvents()
                .map { fileEvent -> resolveSyncTypeFromEvent(fileEvent) }
                .observeOn(AppExecutors.dbScheduler)
                .subscribeBy(
                    onError = { ErrorLogger.d(it) },
                    onNext = { queueWork(it) }
                )
        )

        /**
         * Queue up work for all existing media files.
         */
        // The scan reads the files and queues their work in one task on the db thread, so the work
        // for a change made after the read (its event waits on the same thread) is queued after the
        // scan's, and a stale NONE from the scan can't cancel it.
        disposables.add(
            mediaRepository.allMediaFiles
                .flatMapObservable { Observable.fromIterable(it) }
                .map { file -> resolveSyncTypeFromFile(file) }
                .subscribeOn(AppExecutors.dbScheduler)
                .subscribeBy(
                    onError = { ErrorLogger.d(it) },
                    onNext = { queueWork(it) }
                )
        )
        queueState.value?.copy(state = QuotaState.ACTIVE)?.also { queueState.accept(it) }
        // Update the last update time once all queued tasks are completed
        disposables.add(queueState
            .subscribeOn(SchedulerProvider.background())
            .subscribeBy(onNext = { saveLastUpdateTime(it) })
        )
        logMessage("Started media sync manager")
        // started becomes true only after all subscriptions are in place. A start() that runs
        // before this point does not see the flag.
        started.getAndSet(true)
    }

    override fun stop() {
        logMessage("Stopping file syncing")
        // Subscriptions are disposed before work is cancelled, so no stream queues new work after
        // the cancel. downloadSpaceUsed keeps its value; only the counts and state are reset.
        started.getAndSet(false)
        disposables.clear()
        workManager.cancelAllWorkByTag("file_sync_work")
        syncRepository.stopSync()
        SyncWorkTags.clearLocks()
        queueState.value?.copy(
            pendingUploads = 0,
            pendingDownloads = 0,
            state = QuotaState.OFF
        )?.also {
            queueState.accept(it)
        }
    }

    private fun queueWork(work: Pair<SyncAction, MediaFile>) {
        val (changeType, file) = work
        when (changeType) {
            // Worker for uploading the source file (original,
            // thumbnail and preview)
            SyncAction.UPLOAD -> queueUpload(file)
            // Worker for original media
            SyncAction.DOWNLOAD -> queueOriginalDownload(file)
            // Worker for either downloading a preview
            // or thumbnail
            SyncAction.DOWNLOAD_THUMBNAILS -> queueThumbnailDownload(file)
            // Mipmap verification / reverification work
            SyncAction.VERIFY -> queueVerification(file)
            SyncAction.REUPLOAD -> queueReupload(file)

            // No work
            SyncAction.NONE -> cleanUpWork(file)
        }
    }

    override fun setDownloadPolicy(type: SyncAction) {
        // NONE is ignored. UPLOAD cancels upload work, and any other action cancels original
        // downloads. Thumbnail work has its own tag and keeps running.
        if (type == SyncAction.NONE) return
        workManager.cancelAllWorkByTag(if (type == SyncAction.UPLOAD) "file_upload_work" else "file_download_work")
        syncRepository.setSyncType(type)
    }

    /**
     * Based on changes in the MediaFile db, resolve the work
     * to upload/download files.
     */
    private fun resolveSyncTypeFromEvent(fileEvent: MediaFileEvent): Pair<SyncAction, MediaFile> {
        ErrorLogger.log("File event: ${fileEvent.eventType}, ${fileEvent.mediaFile}")
        // Any event other than ADDED_OR_CHANGED maps to NONE, which cancels all work for that file
        // and removes its sync record.
        if (fileEvent.eventType != ChangeType.ADDED_OR_CHANGED) {
            return Pair(SyncAction.NONE, fileEvent.mediaFile)
        }

        val needsUpload = needsUpload(fileEvent.mediaFile)

        return if (needsUpload) {
            Pair(SyncAction.UPLOAD, fileEvent.mediaFile)
        } else {
            Pair(resolveSyncType(fileEvent.mediaFile), fileEvent.mediaFile)
        }
    }

    private fun resolveSyncTypeFromFile(mediaFile: MediaFile): Pair<SyncAction, MediaFile> {
        if (needsUpload(mediaFile)) {
            return Pair(SyncAction.UPLOAD, mediaFile)
        }
        if (isEligibleForReupload(mediaFile)) {
            return Pair(SyncAction.REUPLOAD, mediaFile)
        }
        if (needsVerification(mediaFile)) {
            return Pair(SyncAction.VERIFY, mediaFile)
        }
        return Pair(resolveSyncType(mediaFile), mediaFile)
    }

    override fun deleteOriginalFile(mediaFile: MediaFile): Completable {
        // A file without original media fails with IllegalStateException.
        return mediaFile
            .getOriginalMedia()?.let { original ->
                Completable.create { it.runDownloadSync(mediaFile, original) }
            } ?: Completable.error(IllegalStateException())
    }

    override fun observeProgress(): Flowable<SyncQueueStatus> {
        // The relay is fed from the UI, database and background schedulers, so serialize() orders
        // the emissions. A slow subscriber only receives the latest status.
        return queueState.serialize()
            .toFlowable(BackpressureStrategy.LATEST)
            .distinctUntilChanged()
    }

    override fun enqueueMediaFiles(files: Collection<MediaFile>): Single<String> {
        // Only photos with a cached preview are sent. With none, the batch is still requested with
        // an empty list. firstOrError fails if the batch call emits nothing.
        return files.toObservable()
            .filter { isPhotoPreviewable(it) }
            .flatMap { uploadSafeSendPreview(it) }
            .toList()
            .flatMapObservable { sendSafeSendBatch(it) }
            .firstOrError()
            .map { it.body() }
    }

    private fun isPhotoPreviewable(mediaFile: MediaFile): Boolean {
        return mediaFile.type == MediaFileType.PHOTO && MediaFileCache.hasFileOfType(context, mediaFile, MediaType.PREVIEW)
    }

    private fun uploadSafeSendPreview(mediaFile: MediaFile): Observable<String> {
        val cachedPreview = MediaFileCache.getMediaFile(context, mediaFile, MediaType.PREVIEW)
        var previewFile: File = cachedPreview
        var tempFileToClean: File? = null
        // Any nonzero angle makes a copy. An angle other than 90, 180 or 270 writes
        // ORIENTATION_NORMAL.
        val degrees = mediaFile.rotation.normalizeAngle()
        if (degrees != 0) {
            // Upload a rotated copy with the orientation written to its EXIF data
            val safeSendDir = File(App.accountStore.appDataDirectory(), "safesend")
            // The temp name comes from the file id, so two sends of the same file use the same
            // path.
            val rotatedTempFile = File(safeSendDir, "${mediaFile.id}.jpg")
            FileUtils.copyFile(cachedPreview, rotatedTempFile)
            val success = runCatching {
                val tempExif = ExifInterface(rotatedTempFile)
                val orientation = when (degrees) {
                    90 -> ExifInterface.ORIENTATION_ROTATE_90
                    180 -> ExifInterface.ORIENTATION_ROTATE_180
                    270 -> ExifInterface.ORIENTATION_ROTATE_270
                    else -> ExifInterface.ORIENTATION_NORMAL
                }
                tempExif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
                tempExif.saveAttributes()
                true
            }.isSuccess
            // If writing EXIF fails, the unrotated cached preview is uploaded instead.
            if (success) {
                previewFile = rotatedTempFile
                tempFileToClean = rotatedTempFile
            }
        }
        // Both path parts are random, so the remote path carries nothing from the media file.
        val dirPath = UUID.randomUUID()
        val filename = UUID.randomUUID()

        val fileUrl = "$dirPath/$filename.jpg"

        return safeSendApi.uploadFile(previewFile, fileUrl)
            .map { fileUrl }
            .doFinally {
                runCatching {
                    tempFileToClean?.delete()
                }
            }
    }

    private fun sendSafeSendBatch(list: List<String>) =
        safeSendApi.fetchRecordLinks(CloudApiClient.AddRecordRequestBody(list))

    private fun CompletableEmitter.runDownloadSync(
        mediaFile: MediaFile,
        original: Media
    ) {
        // This disposable only flips a flag. The same instance is handed to FileDownloadTracker,
        // and it is read again below to suppress the error after disposal.
        val disposed = AtomicBoolean(false)
        val disposable = object : Disposable {
            override fun isDisposed() = disposed.get()

            override fun dispose() { disposed.getAndSet(true) }
        }
        setDisposable(disposable)

        // If the original is available, return
        if (MediaFileCache.hasFileOfType(context, mediaFile, original.type)) {
            // Ensure they are marked as synced
            syncRepository.getInternalFile(mediaFile.id)?.let { file ->
                syncRepository.addInternalFile(file.copy(state = SyncState.SYNCED))
            }
        } else {
            // The lock is shared per file id through SyncWorkTags, so concurrent calls for the
            // same file wait on one lock instead of each starting a tracker. The second block logs
            // and, when no other caller waits on the lock, drops the entry from the map, so the
            // next getLock for this id creates a fresh lock.
            val lock = SyncWorkTags.getLock(mediaFile.id)
            lock.runLocked({
                // If the original is not available, start
                // tracking the sync status
                FileDownloadTracker(
                        context,
                        mediaFile.id,
                        mediaFile,
                        original,
                        syncRepository,
                        settings,
                        mediaRepository,
                        fileSyncApi,
                        disposable
                ).runWithLock(lock)
            }, {
                logMessage("Sync queue downloaded: ${mediaFile.originalFilename}")
                if (!lock.hasQueuedThreads()) {
                    SyncWorkTags.releaseLock(mediaFile.id)
                }
            })
        }

        // This completes when the sync record says SYNCED or the original is already cached.
        // Otherwise it errors with IllegalStateException, except after disposal, when no terminal
        // event is sent.
        if (syncRepository.getInternalFile(mediaFile.id)?.state == SyncState.SYNCED ||
            MediaFileCache.hasFileOfType(context, mediaFile, original.type)
        ) {
            onComplete()
        } else if (!disposed.get()) {
            onError(IllegalStateException())
        }
    }

    private fun saveLastUpdateTime(status: SyncQueueStatus) {
        // The time is stored only while ACTIVE with zero pending downloads and uploads.
        if (status.state != QuotaState.ACTIVE) return
        if (status.pendingDownloads == 0 && status.pendingUploads == 0) {
            context.sharedPreferences().edit {
                putLong("last_update_time", System.currentTimeMillis())
            }
        }
    }

    /**
     * Checks if a file needs to be downloaded
     *
     * @param albumFile The MediaFile to inspect
     * @return True if the file needs to be downloaded
     */
    private fun isDownloadNeeded(skipLocalMediaCheck: Boolean, albumFile: MediaFile): Boolean {
        // Only a full DOWNLOAD counts; thumbnail-only work is excluded.
        return resolveSyncType(albumFile, skipLocalMediaCheck) == SyncAction.DOWNLOAD
    }
}
