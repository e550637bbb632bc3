/*
 * Schedules and tracks background upload of media blobs per manifest through WorkManager, and
 * reports combined upload and download counts. startManifestSync subscribes to a manifest's
 * records and quota. Each record that passes isUploadable and has its original file on disk goes
 * to enqueueUpload. That method chains four workers (hash, chunks, mipmaps, verify) under a unique
 * name "manifestId:blobId" and returns a per-blob status relay. The init block observes all
 * upload-tagged work and feeds updateUploadStatus, which turns WorkInfo states into relay values
 * and pending sets, then folds their sizes, with the download queue's counts, into
 * syncStatusRelay.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.SharedPreferences
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.google.gson.Gson
import com.jakewharton.rxrelay2.BehaviorRelay
import com.galtetor.app.App
import com.galtetor.core.sync.worker.FileChunksUploadWorker
import com.galtetor.core.sync.worker.FileHashUploadWorker
import com.galtetor.core.sync.worker.FileMipmapUploadWorker
import com.galtetor.core.sync.worker.FileReverifyWorker
import com.galtetor.core.sync.worker.FileVerifyWorker
import com.galtetor.core.sync.worker.HashReuploadWorker
import com.galtetor.core.sync.worker.HashedVerifyWorker
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Constructor defaults pull collaborators from the app singletons, so the no-argument form binds
 * to the current account and session. Some subscriptions here, such as the download observer in
 * init, are not kept in disposables.
 */
@SuppressLint("CheckResult")
class FileSyncManager constructor(
    private val workManager: WorkManager = App.accountStore.workManager,
    private val networkMonitor: BackupNetworkMonitor = App.accountStore.backupNetworkMonitor(),
    private val downloadQueue: BlobIOTaskQueue = App.session.downloadQueue,
    private val quotaWatcher: ManifestRepository = App.session.manifestSource,
    val mediaManifests: MediaManifests = App.session.mediaManifests,
    val syncPreferences: SharedPreferences = App.instance.sharedPreferences("file_sync"),
    val serializer: Gson = Gson(),
    val accountSingle: Single<AccountManifest> = App.accountStore.accountManifests.manifestV2Single()
) {
    /**
     * Starts at all-zero counts, so subscribers always receive a value; a new value is pushed only
     * when a recomputed copy differs from the current one.
     */
    private val syncStatusRelay: BehaviorRelay<SyncStatus> = BehaviorRelay.createDefault(SyncStatus())
    /**
     * Per-blob relays keyed by "manifestId:blobId". An entry lives until verify succeeds, any
     * worker of the chain is cancelled or fails, or an empty WorkInfo list clears everything.
     * Accessed only under lock.
     */
    private val uploadStatuses: MutableMap<String, BehaviorRelay<UploadState>> = mutableMapOf()
    /**
     * Unique names of chains with at least one unfinished worker; a chain counts once however many
     * of its four workers are still pending.
     */
    private val pendingUploads = mutableSetOf<String>()
    /**
     * Same as pendingUploads, restricted to chains carrying the private-vault tag (and, below, the
     * secondary-vault tag), i.e. primary and fake manifests.
     */
    private val pendingPrivateVaultUploads = mutableSetOf<String>()
    private val pendingSecondaryVaultUploads = mutableSetOf<String>()
    /**
     * Written by the quota subscription in startManifestSync; a manifest with no entry reads as
     * not over quota.
     */
    private val overQuotaFlags: MutableMap<String, AtomicBoolean> = ConcurrentHashMap()
    /**
     * Every manifest ever passed to startManifestSync, kept so restartSync can resubscribe them;
     * emptied only by stopForMigration.
     */
    private val manifestIds: MutableSet<String> = mutableSetOf()

    /**
     * Manifests whose record and quota subscriptions are live; stops startManifestSync from
     * subscribing twice.
     */
    private val attachedManifests = mutableSetOf<String>()
    private val lock = Object()
    /**
     * Holds subscriptions for the primary and fake manifests only; clearing it stops their record
     * and quota streams.
     */
    private val disposables = CompositeDisposable()

    /**
     * Per-blob state pushed through the relays by enqueueUpload and updateUploadStatus; NONE is
     * also what a cancelled or failed chain reports.
     */
    enum class UploadState {
        NONE,
        PENDING,
        LOADING,
        CANT_SYNC,
        SYNCED
    }

    init {
        // LiveData observers must be registered on the main thread. observeForever is never
        // removed, so this instance receives every upload-tagged WorkInfo list for its whole
        // lifetime.
        runOnScheduler(AndroidSchedulers.mainThread()) {
            workManager.getWorkInfosByTagLiveData(WORK_UPLOAD_TAG).observeForever { updateUploadStatus(it) }
        }
        // Download counts come from the queue's own stream and are merged into the sync status on
        // an IO thread.
        downloadQueue.observeDownloads()
            .observeOn(Schedulers.io())
            .subscribeBy(
                onNext = { updateDownloadStatus(it) },
                onError = ErrorLogger::d
            )
    }

    fun cancelAllDownloads() {
        downloadQueue.cancelAll()
    }

    @Synchronized
    fun cancelMedia(media: SyncItem) {
        // Cancels every worker tagged with createUniqueBlobName of the passed value, then removes
        // the item from the download queue.
        cancelBlobWork(media.mimeType)
        downloadQueue.cancel(media)
    }

    private fun cancelBlobWork(blobId: String) {
        logInfo("Cancelling work for ${blobId}")
        // The one-argument createUniqueBlobName builds the same "blob_id$" string as
        // createUniqueBlobTag, so this matches the per-blob tag set in enqueueUpload; blob "abc"
        // becomes "blob_id$abc".
        workManager.cancelAllWorkByTag(createUniqueBlobName(blobId))
    }

    /**
     * Throws IllegalArgumentException when the record has no manifest. getUploadStatus turns that
     * into CANT_SYNC; in startManifestSync's streams it reaches onError.
     */
    private fun createUploadItem(blobRecord: BlobRecord): Pair<String, BlobRecord> {
        val manifestId = requireNotNull(blobRecord.manifest) { "No manifest ID for ${blobRecord.id}" }
        return Pair(manifestId, blobRecord)
    }

    @Synchronized
    fun disableUploads(manifestId: String) {
        logInfo("Disabling uploads for manifest $manifestId")
        // Clears every tracked primary and fake subscription, whatever manifestId is given, but
        // unmarks only this manifest in attachedManifests.
        disposables.clear()
        attachedManifests.remove(manifestId)
        // Picks the same tag enqueueUpload gave this manifest's chains. All shared manifests use
        // one tag, so disabling any shared manifest cancels every shared upload.
        val uploadTag = when {
            ManifestKind.PRIMARY.id == manifestId -> WORK_PRIVATE_VAULT_UPLOAD_TAG
            ManifestKind.FAKE.id == manifestId -> WORK_SECONDARY_VAULT_UPLOAD_TAG
            else -> WORK_SHARED_VAULT_UPLOAD_TAG
        }
        workManager.cancelAllWorkByTag(uploadTag)
    }

    @Synchronized
    fun observeMediaProgress(media: SyncItem, resolution: MediaVariant): Observable<Float> {
        return downloadQueue.observeProgress(media, resolution)
    }

    /**
     * @param [blobRecord] The blob (record) that needs to be uploaded
     * @return The status of upload
     */
    fun getUploadStatus(blobRecord: BlobRecord): BehaviorRelay<UploadState> {
        // A pending record whose file record is already synced reports SYNCED at once, without
        // touching WorkManager or the status map.
        if (blobRecord.isPending && blobRecord.fileRecord?.isSynced() == true) {
            return BehaviorRelay.createDefault(UploadState.SYNCED)
        }
        // A record with no manifest id cannot be enqueued; it gets a fresh CANT_SYNC relay that is
        // not stored.
        val item = runCatching { createUploadItem(blobRecord) }.getOrNull()
            ?: return BehaviorRelay.createDefault(UploadState.CANT_SYNC)
        // Calling again for the same blob returns the stored relay, and KEEP prevents a second
        // chain under the same unique name.
        return enqueueUpload(item)
    }

    fun reverifyRecords(manifestId: String): Completable {
        // fromCallable runs the enqueue when subscribed and blocks that thread until WorkManager
        // has accepted the request.
        return Completable.fromCallable {
            reverifyRecordsNow(manifestId)
        }
    }

    /**
     * Re-upload all hashes for a given manifest
     */
    fun reuploadHashes(manifestId: String): Completable {
        // Runs on subscription and blocks until the hash re-upload work is enqueued.
        return Completable.fromCallable {
            reuploadFileHashes(manifestId)
        }
    }

    fun improvedReverify(manifestId: String): Completable {
        return Completable.fromCallable {
            runImprovedReverify(manifestId)
        }
    }

    private fun isSyncEnabled(manifestId: String): Boolean {
        // blockingGet waits on the account manifest, so every caller of this check may block until
        // it emits.
        return AccountPolicy.canSyncManifest(manifestId, accountSingle.blockingGet())
    }

    fun isOverQuota(manifestId: String): Boolean {
        // Creates a false flag on first read, so later quota updates set this same AtomicBoolean.
        return overQuotaFlags.getOrPut(manifestId) { AtomicBoolean(false) }.get()
    }

    /**
     * Cases: VERIFIED is never uploaded; a non-pending record always is; a pending record whose
     * file record is not synced is. A pending, synced record qualifies only when it is viewable,
     * NOT_VERIFIED, and has both thumbnail and preview on disk.
     */
    private fun isUploadable(blobRecord: BlobRecord): Boolean {
        return when {
            blobRecord.verificationState == VerificationState.VERIFIED -> false
            !blobRecord.isPending -> true
            blobRecord.fileRecord?.isSynced() != true -> true
            else -> !blobRecord.isNonViewable
                    && blobRecord.verificationState == VerificationState.NOT_VERIFIED
                    && blobRecord.getOrCreateMipmap().exists2(MediaVariant.THUMBNAIL)
                    && blobRecord.getOrCreateMipmap().exists2(MediaVariant.PREVIEW)
        }
    }

    @Synchronized
    fun restartSync() {
        logInfo("Restarting file sync manager...")
        // Drops the primary and fake subscriptions and their attached marks, then resubscribes
        // every remembered manifest. Shared manifests remain in attachedManifests and are skipped
        // by the attached check.
        disposables.clear()
        attachedManifests.remove(ManifestKind.PRIMARY.id)
        attachedManifests.remove(ManifestKind.FAKE.id)
        manifestIds.forEach { manifestId ->
            startManifestSync(manifestId)
        }
    }

    @Synchronized
    fun startManifestSync(manifestId: String) {
        // The id is remembered even when sync is disabled, so a later restartSync tries it again.
        if (!manifestIds.contains(manifestId)) {
            manifestIds.add(manifestId)
        }
        if (!isSyncEnabled(manifestId)) {
            logInfo("Sync for manifest $manifestId is disabled")
            return
        }
        // Returns early for an attached manifest even if its subscriptions were disposed
        // elsewhere; restartSync and disableUploads unmark manifests first for that reason.
        if (attachedManifests.contains(manifestId)) {
            logInfo("$manifestId listeners already attached, skipping")
            return
        }
        logInfo("Starting file sync manager for $manifestId")
        // Keeps overQuotaFlags current. enqueueUpload reads the flag to refuse most uploads once
        // uploadedCount reaches quota.
        val overQuotaFlag = quotaWatcher.observeManifest(manifestId)
            .subscribeOn(Schedulers2.io())
            .subscribeBy(
                onNext = { quotaStatus -> updateOverQuotaFlag(manifestId, quotaStatus) },
                onError = { error -> logError(error) }
            )
        // Each record from the manifest must pass the upload filter and have its original file on
        // disk before being enqueued; the relays that enqueueUpload returns are discarded.
        val disposable = mediaManifests.getManifestById(manifestId)
            .flatMapObservable { it.recordsObservable }
            .ofType(BlobRecord::class.java)
            .filter { isUploadable(it) }
            .filter { it.getOrCreateMipmap().getFile(MediaVariant.ORIGINAL).exists() }
            .map { createUploadItem(it) }
            .map { enqueueUpload(it) }
            .subscribeOn(Schedulers2.io())
            .subscribeBy(onError = { logError(it) })
        // Same pipeline over the manifest's Flowable of records. enqueueUpload dedupes by unique
        // name, so a record seen by both streams yields one chain.
        val addHashDisposable = mediaManifests.getManifestById(manifestId)
            .flatMapToFlowable { it.recordsFlowable }
            .ofType(BlobRecord::class.java)
            .filter { isUploadable(it) }
            .filter { it.getOrCreateMipmap().getFile(MediaVariant.ORIGINAL).exists() }
            .map { createUploadItem(it) }
            .map { enqueueUpload(it) }
            .subscribeOn(Schedulers2.io())
            .subscribeBy(onError = { logError(it) })
        // Only primary and fake subscriptions are tracked. disposables.clear() in restartSync,
        // disableUploads and stopForMigration therefore leaves shared-manifest streams running.
        if (manifestId == ManifestKind.PRIMARY.id || manifestId == ManifestKind.FAKE.id) {
            disposables.add(overQuotaFlag)
            disposables.add(disposable)
            disposables.add(addHashDisposable)
        }
        attachedManifests.add(manifestId)
    }

    /**
     * A BehaviorRelay replays the latest counts to each new subscriber.
     */
    fun observeSyncStatus(): BehaviorRelay<SyncStatus> {
        return syncStatusRelay
    }

    @Synchronized
    @Throws(ExecutionException::class, InterruptedException::class)
    fun stopForMigration() {
        // Both get() calls below block until WorkManager finishes the operation and can throw the
        // declared exceptions. Callers need a background thread.
        logInfo("Stopping file sync manager for migration...")
        disposables.clear()
        attachedManifests.remove(ManifestKind.PRIMARY.id)
        attachedManifests.remove(ManifestKind.FAKE.id)
        // Forgets all manifests, so restartSync does nothing until startManifestSync is called
        // again.
        manifestIds.clear()
        workManager.cancelAllWorkByTag(WORK_UPLOAD_TAG).result.get()
        // pruneWork deletes stored records of finished work, so the upload observer stops seeing
        // them; if none remain it gets an empty list and resets all state.
        workManager.pruneWork().result.get()
    }

    private fun reuploadFileHashes(manifestId: String): Any {
        logInfo("Re-uploading file hashes for $manifestId")
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val hashReuploadRequest = OneTimeWorkRequestBuilder<HashReuploadWorker>()
            .setInputData(workDataOf(WORKER_MANIFEST_ID to manifestId))
            .setConstraints(constraints)
            .build()
        // Unique name "<manifestId>:hash_reupload" with KEEP, so while a re-upload for that
        // manifest is unfinished, a second request is dropped.
        return workManager.enqueueUniqueWork(
            "$manifestId:hash_reupload",
            ExistingWorkPolicy.KEEP,
            hashReuploadRequest
        ).result.get()
    }

    private fun reverifyRecordsNow(manifestId: String): Any {
        // When sync is off, returns before any work is enqueued.
        if (!isSyncEnabled(manifestId)) {
            logInfo("Sync disabled for $manifestId, verification completing early")
            return Completable.complete()
        }
        logInfo("Re-verifying records for $manifestId")
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val fileReverificationRequest = OneTimeWorkRequestBuilder<FileReverifyWorker>()
            .setInputData(workDataOf(WORKER_MANIFEST_ID to manifestId))
            .setConstraints(constraints)
            .build()
        // Blocks until the enqueue operation completes. The Boolean result is discarded by the
        // Completable wrapper.
        return workManager.enqueueUniqueWork(
            manifestId + ":" + WORK_FILE_REVERIFY_TAG,
            ExistingWorkPolicy.KEEP,
            fileReverificationRequest
        ).result.get() != null
    }

    private fun runImprovedReverify(manifestId: String): Any {
        if (!isSyncEnabled(manifestId)) {
            logInfo("Sync disabled for $manifestId, improved reverification completing early")
            return Completable.complete()
        }
        logInfo("Improved reverification for $manifestId")
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        // Uses a different unique name from reverifyRecordsNow, so both kinds of verification can
        // be queued for one manifest at once.
        return workManager.enqueueUniqueWork(
            manifestId + ":" + WORK_IMPROVED_REVERIFY_TAG,
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<HashedVerifyWorker>()
                .setInputData(workDataOf(WORKER_MANIFEST_ID to manifestId))
                .setConstraints(constraints)
                .build()
        ).result.get() != null
    }

    /**
     * @return An uploadStatus that can be consulted for the state of upload
     */
    private fun enqueueUpload(uploadItem: Pair<String, BlobRecord>): BehaviorRelay<UploadState> {
        val (manifestId, blobRecord) = uploadItem
        // For manifest "p1" and blob "abc" this is "p1:abc". It names the work chain, keys
        // uploadStatuses and is carried in the unique_name$ tag.
        val uniqueName = createUniqueBlobName(manifestId, blobRecord.id)
        if (!isSyncEnabled(manifestId)) {
            logInfo("Not queueing $uniqueName for upload")
            // This NONE relay is not stored, so later calls check sync again.
            return BehaviorRelay.createDefault(UploadState.NONE)
        }
        synchronized(lock) {
            // An existing entry means a chain was already queued or observed; the same relay is
            // returned and nothing new is enqueued.
            if (uploadStatuses.containsKey(uniqueName)) {
                logInfo("$uniqueName upload status is present not queueing")
                return uploadStatuses.getOrPut(uniqueName) { BehaviorRelay.createDefault(UploadState.NONE) }
            }
            // Pending records that still await verification are queued even when over quota
            if (blobRecord.isNonViewable
                || !blobRecord.isPending
                || blobRecord.verificationState != VerificationState.NOT_VERIFIED
            ) {
                // Over quota, the record gets a stored CANT_SYNC relay. Later calls return that
                // same relay while the entry stays.
                if (overQuotaFlags[manifestId]?.get() == true) {
                    logInfo("$manifestId $uniqueName over quota not queueing")
                    return uploadStatuses.getOrPut(uniqueName) { BehaviorRelay.createDefault(UploadState.CANT_SYNC) }
                }
            }
        }
        logInfo("Queueing work for $uniqueName")
        // Only the first worker gets this input. WorkManager hands each worker's output to the
        // next worker in the chain as its input.
        val inputData = workDataOf(
            WORKER_MANIFEST_ID to manifestId,
            WORKER_BLOB_ID to blobRecord.id
        )
        val uploadTag = when (manifestId) {
            ManifestKind.PRIMARY.id -> WORK_PRIVATE_VAULT_UPLOAD_TAG
            ManifestKind.FAKE.id -> WORK_SECONDARY_VAULT_UPLOAD_TAG
            else -> WORK_SHARED_VAULT_UPLOAD_TAG
        }
        // Only the chunk upload honours the Wi-Fi setting: UNMETERED when it is on, otherwise any
        // connection. Primary and fake use the backup setting; other manifests use the
        // shared-albums setting.
        val chunksNetworkConstraints = Constraints.Builder()
            .setRequiredNetworkType(
                when (manifestId) {
                    ManifestKind.PRIMARY.id -> if (networkMonitor.isBackupOnWifi()) NetworkType.UNMETERED else NetworkType.CONNECTED
                    ManifestKind.FAKE.id -> if (networkMonitor.isBackupOnWifi()) NetworkType.UNMETERED else NetworkType.CONNECTED
                    else -> if (networkMonitor.isSharedAlbumsOnWifi()) NetworkType.UNMETERED else NetworkType.CONNECTED
                }
            )
            .build()
        // The hash worker has no constraints, so it can start without a network.
        val startRequest = OneTimeWorkRequestBuilder<FileHashUploadWorker>()
            .setInputData(inputData)
            .addTag("unique_name$$uniqueName")
            .addTag(createUniqueBlobTag(blobRecord.id))
            .addTag(WORK_UPLOAD_TAG)
            .addTag(uploadTag)
            .build()
        val uploadChunksRequest = OneTimeWorkRequestBuilder<FileChunksUploadWorker>()
            .setConstraints(chunksNetworkConstraints)
            .addTag("unique_name$$uniqueName")
            .addTag(createUniqueBlobTag(blobRecord.id))
            .addTag(WORK_UPLOAD_TAG)
            .addTag(uploadTag)
            .build()
        // The mipmap and verify steps need any connection, regardless of the Wi-Fi settings.
        val mediaNetworkConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val uploadMediaVariantsRequest = OneTimeWorkRequestBuilder<FileMipmapUploadWorker>()
            .setConstraints(mediaNetworkConstraints)
            .addTag("unique_name$$uniqueName")
            .addTag(createUniqueBlobTag(blobRecord.id))
            .addTag(WORK_UPLOAD_TAG)
            .addTag(uploadTag)
            .build()
        val verifyRequest = OneTimeWorkRequestBuilder<FileVerifyWorker>()
            .setConstraints(mediaNetworkConstraints)
            .addTag("unique_name$$uniqueName")
            .addTag(createUniqueBlobTag(blobRecord.id))
            .addTag(WORK_UPLOAD_TAG)
            .addTag(uploadTag)
            .build()
        // The relay is stored before enqueueing. The WorkInfo observer uses getOrPut on the same
        // key, so it updates the very relay returned to the caller.
        val uploadStatus: BehaviorRelay<UploadState>
        synchronized(lock) {
            uploadStatus = uploadStatuses.getOrPut(uniqueName) { BehaviorRelay.createDefault(UploadState.NONE) }
        }
        // Runs hash, chunks, mipmaps, then verify in order. If a step fails or is cancelled, its
        // dependants are marked the same way. KEEP ignores this chain while one with the same name
        // is unfinished.
        workManager.beginUniqueWork(uniqueName, ExistingWorkPolicy.KEEP, startRequest)
            .then(uploadChunksRequest)
            .then(uploadMediaVariantsRequest)
            .then(verifyRequest)
            .enqueue()
        return uploadStatus
    }

    /**
     * Only the upload counts and the two download fields copied in updateDownloadStatus ever
     * change; the secondary download count keeps its default.
     */
    data class SyncStatus(
        val pendingUploads: Int = 0,
        val pendingDownloads: Int = 0,
        val pendingPrivateVaultUploads: Int = 0,
        val pendingPrivateVaultDownloads: Int = 0,
        val pendingSecondaryVaultUploads: Int = 0,
        val pendingSecondaryVaultDownloads: Int = 0
    )

    private fun updateDownloadStatus(downloadStatus: BlobIOTaskQueue.DownloadStatus) {
        /**
         * Copies only the two download fields, so upload counts set by updateUploadStatus are
         * kept; nothing is emitted when the values are unchanged.
         */
        val oldStatus = syncStatusRelay.value
        val copiedStatus = oldStatus?.copy(
            pendingDownloads = downloadStatus.pendingDownloads,
            pendingPrivateVaultDownloads = downloadStatus.pendingPrivateVaultDownloads
        )
        if (copiedStatus != null && oldStatus != copiedStatus) {
            syncStatusRelay.accept(copiedStatus)
        }
    }

    private fun updateUploadStatus(workInfos: List<WorkInfo>) {
        // LiveData delivers lists on the main thread; the work moves to IO so lock contention
        // stays off the UI thread.
        runOnScheduler(Schedulers2.io()) {
            // An empty list means WorkManager holds no upload-tagged work, e.g. after pruneWork.
            // All per-blob state resets and counts drop to zero.
            if (workInfos.isEmpty()) {
                synchronized(lock) {
                    uploadStatuses.clear()
                    pendingUploads.clear()
                    pendingPrivateVaultUploads.clear()
                    pendingSecondaryVaultUploads.clear()
                    val oldStatus = syncStatusRelay.value
                    val copiedStatus = oldStatus?.copy(
                        pendingUploads = pendingUploads.size,
                        pendingPrivateVaultUploads = pendingPrivateVaultUploads.size,
                        pendingSecondaryVaultUploads = pendingSecondaryVaultUploads.size
                    )
                    if (copiedStatus != null && oldStatus != copiedStatus) {
                        logInfo("Updating new status: $copiedStatus")
                        syncStatusRelay.accept(copiedStatus)
                    }
                }
            }
            for (workInfo in workInfos) {
                val tags = workInfo.tags
                // Recovers the name from the tag added in enqueueUpload: "unique_name$p1:abc"
                // splits on '$' into "unique_name" and "p1:abc". Work without such a tag is
                // skipped.
                val uniqueName = tags.asSequence()
                    .filter { it.startsWith("unique_name$", ignoreCase = true) }
                    .map { it.split("$")[1] }
                    .firstOrNull()
                    ?: continue
                // Each of the chain's four workers reports separately under the same name. Any
                // unfinished worker adds the name to the pending sets; a cancelled or failed one
                // pushes NONE and removes it; a succeeded one changes nothing here.
                when (workInfo.state) {
                    WorkInfo.State.CANCELLED, WorkInfo.State.FAILED -> {
                        synchronized(lock) {
                            uploadStatuses.getOrPut(uniqueName) { BehaviorRelay.createDefault(UploadState.NONE) }
                                .accept(UploadState.NONE)
                            uploadStatuses.remove(uniqueName)
                            pendingUploads.remove(uniqueName)
                            if (tags.contains(WORK_PRIVATE_VAULT_UPLOAD_TAG)) {
                                pendingPrivateVaultUploads.remove(uniqueName)
                            }
                            if (tags.contains(WORK_SECONDARY_VAULT_UPLOAD_TAG)) {
                                pendingSecondaryVaultUploads.remove(uniqueName)
                            }
                        }
                    }
                    WorkInfo.State.SUCCEEDED -> {}
                    else -> {
                        synchronized(lock) {
                            pendingUploads.add(uniqueName)
                            if (tags.contains(WORK_PRIVATE_VAULT_UPLOAD_TAG)) {
                                pendingPrivateVaultUploads.add(uniqueName)
                            }
                            if (tags.contains(WORK_SECONDARY_VAULT_UPLOAD_TAG)) {
                                pendingSecondaryVaultUploads.add(uniqueName)
                            }
                        }
                    }
                }
                // WorkManager tags each request with its worker's class name, which singles out
                // the chunk worker. While it waits or is blocked the relay shows PENDING; while it
                // runs, LOADING.
                if (tags.contains(FileChunksUploadWorker::class.java.canonicalName)) synchronized(lock) {
                    when (workInfo.state) {
                        WorkInfo.State.ENQUEUED, WorkInfo.State.BLOCKED -> {
                            uploadStatuses.getOrPut(uniqueName) { BehaviorRelay.createDefault(UploadState.NONE) }
                                .accept(UploadState.PENDING)
                        }
                        WorkInfo.State.RUNNING -> {
                            uploadStatuses.getOrPut(uniqueName) { BehaviorRelay.createDefault(UploadState.NONE) }
                                .accept(UploadState.LOADING)
                        }
                        else -> {}
                    }
                }
                // Only the verify worker's success marks the blob SYNCED. The entry is then
                // dropped, so a later enqueueUpload for the blob may start a new chain.
                if (tags.contains(FileVerifyWorker::class.java.canonicalName)) {
                    when (workInfo.state) {
                        WorkInfo.State.SUCCEEDED -> {
                            synchronized(lock) {
                                uploadStatuses.getOrPut(uniqueName) { BehaviorRelay.createDefault(UploadState.NONE) }
                                    .accept(UploadState.SYNCED)
                                uploadStatuses.remove(uniqueName)
                                pendingUploads.remove(uniqueName)
                                if (tags.contains(WORK_PRIVATE_VAULT_UPLOAD_TAG)) {
                                    pendingPrivateVaultUploads.remove(uniqueName)
                                }
                                if (tags.contains(WORK_SECONDARY_VAULT_UPLOAD_TAG)) {
                                    pendingSecondaryVaultUploads.remove(uniqueName)
                                }
                            }
                        }
                        else -> {}
                    }
                }
                // Recomputed after each WorkInfo, so one list can produce several intermediate
                // emissions.
                val oldStatus = syncStatusRelay.value
                val copiedStatus = oldStatus?.copy(
                    pendingUploads = pendingUploads.size,
                    pendingPrivateVaultUploads = pendingPrivateVaultUploads.size,
                    pendingSecondaryVaultUploads = pendingSecondaryVaultUploads.size
                )
                if (copiedStatus != null && oldStatus != copiedStatus) {
                    logInfo("Updating new status: $copiedStatus")
                    syncStatusRelay.accept(copiedStatus)
                }
            }
        }
    }

    /**
     * Shared key for the unique work chain, the status map and the unique_name tag.
     */
    private fun createUniqueBlobName(manifestId: String, blobId: String): String {
        return "$manifestId:$blobId"
    }

    private fun createUniqueBlobName(blobId: String): String {
        return "blob_id$$blobId"
    }

    private fun createUniqueBlobTag(blobId: String): String {
        return "blob_id$$blobId"
    }

    /**
     * Over quota once the uploaded count reaches the quota: 100 of 100 sets true, 99 of 100 sets
     * false.
     */
    private fun updateOverQuotaFlag(manifestId: String, quotaStatus: QuotaStatus) {
        overQuotaFlags.getOrPut(manifestId) { AtomicBoolean(false) }.set(quotaStatus.uploadedCount >= quotaStatus.quota)
    }

    private fun logError(error: Throwable) {
        ErrorLogger.tag("FileSync").error(error, "FileSyncManager error")
    }

    private fun logInfo(message: String) {
        ErrorLogger.tag("FileSync").info(message)
    }

    companion object {
        /**
         * Set on every upload worker. The init observer watches only this tag, and
         * stopForMigration cancels by it.
         */
        private const val WORK_UPLOAD_TAG = "file_upload"
        private const val WORK_PRIVATE_VAULT_UPLOAD_TAG = "private_vault_upload"
        private const val WORK_SECONDARY_VAULT_UPLOAD_TAG = "secondary_vault_upload"
        private const val WORK_SHARED_VAULT_UPLOAD_TAG = "shared_vault_upload"
        /**
         * Suffixes appended to the manifest id to form per-manifest unique work names.
         */
        private const val WORK_FILE_REVERIFY_TAG = "file_reverify"
        private const val WORK_IMPROVED_REVERIFY_TAG = "improved_file_reverify"
        /**
         * Keys under which manifest and blob ids are placed in the workers' input Data.
         */
        private const val WORKER_MANIFEST_ID = ".manifest_id"
        private const val WORKER_BLOB_ID = ".blob_id"
    }
}
