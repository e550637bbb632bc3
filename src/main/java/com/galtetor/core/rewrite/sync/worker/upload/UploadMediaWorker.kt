/*
 * Uploads one media variant of a file to S3 as a background worker and records the outcome in the
 * sync entry store. performWork validates the input data and the cached local file, then asks the
 * file service about the file: a 201 means it is already there, a 409 is a conflict, and any other
 * code carries the bucket and key in its error body, which start or resume a transfer. The
 * TransferListener callbacks arrive on the main thread and are posted to the background scheduler.
 * On completion the backend is asked again and, if requested, all variant types are verified.
 * initializeDependencies must run first, because it stores the emitter and fills the lateinit
 * fields that every later step reads; each terminal path completes that emitter once with success,
 * retry or failure.
 */
package com.galtetor.core.rewrite.sync.worker.upload

import android.content.Context
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.work.WorkerParameters
import com.amazonaws.AmazonServiceException
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.model.AmazonS3Exception
import com.amazonaws.services.s3.model.ObjectMetadata
import com.google.gson.Gson
import com.galtetor.app.App
import com.galtetor.core.rewrite.endpoints.MissingType
import com.galtetor.core.rewrite.endpoints.UploadKeyErrorResponse
import com.galtetor.core.rewrite.endpoints.ValidationErrorResponse
import com.galtetor.core.utilities.FileUtils
import com.galtetor.core.worker.BaseRxWorker
import io.reactivex.SingleEmitter
import java.io.File
import retrofit2.Response
import unnamed.AccountManager2
import unnamed.AccountPolicy
import unnamed.Analytics
import unnamed.AnalyticsEvents
import unnamed.AlbumRepository4
import unnamed.BackupProvider
import unnamed.CrashReporting
import unnamed.DebugSettings
import unnamed.FileChecksum
import unnamed.FileServiceClient
import unnamed.FileSyncController
import unnamed.LazyFactory
import unnamed.Logger2
import unnamed.MediaSyncMetadata
import unnamed.MediaType2
import unnamed.MediaFileCache
import unnamed.SchedulerProvider
import unnamed.SyncState
import com.google.gson.reflect.TypeToken
import unnamed.isOriginalType
import unnamed.runOnScheduler

/**
 * Uploads a single media variant of a file through the transfer utility.
 *
 * The local file is checked against the expected size, etag and hash from the input data,
 * the backend is asked whether the file already exists, and after the upload the file can
 * optionally be verified with the backend.
 */
internal class UploadMediaWorker(context: Context, workerParams: WorkerParameters) : BaseRxWorker(context, workerParams), TransferListener {

    companion object {
        /**
         * One Gson instance is created lazily and shared by every worker of this class through the
         * companion object; it parses the backend's JSON error bodies.
         */
        internal val gsonProvider: Lazy<Gson> = LazyFactory.createSynchronizedLazy(this::createGson)
        internal val gson: Gson
            get() = gsonProvider.value

        /**
         * Each provide function reads a dependency from the app-wide singletons, and it runs only
         * when the matching lazy in a worker instance is first read, so nothing is looked up until
         * a step needs it.
         */
        private fun provideAccount(): AccountManager2 {
            return App.accountStore.accountManifests.manifestV2
        }

        private fun provideAnalytics(): Analytics {
            return App.analytics()
        }

        private fun provideUploadApi(): FileServiceClient {
            return App.settings.fileServiceClient
        }

        private fun provideMediaRepository(): AlbumRepository4 {
            return App.settings.albumRepository
        }

        private fun provideReplicator(): DebugSettings {
            return App.settings.debugSettings
        }

        private fun provideSyncEntryStore(): FileSyncController {
            return App.settings.fileSyncController
        }

        private fun provideTransferUtility(): TransferUtility {
            return App.settings.s3TransferUtility
        }

        private fun createGson(): Gson {
            return Gson()
        }
    }

    /**
     * Each dependency is a getter over a synchronized lazy. A getter declared above its lazy still
     * works, because a property without a backing field is evaluated only when read, which is
     * after construction.
     */
    private val transferUtility: TransferUtility
        get() = transferUtilityProvider.value
    private val transferUtilityProvider: Lazy<TransferUtility> =
        LazyFactory.createSynchronizedLazy { provideTransferUtility() }
    private val mediaRepository: AlbumRepository4
        get() = mediaRepositoryProvider.value
    private val mediaRepositoryProvider: Lazy<AlbumRepository4> =
        LazyFactory.createSynchronizedLazy { provideMediaRepository() }
    private val replicator: DebugSettings
        get() = replicatorProvider.value
    private val replicatorProvider: Lazy<DebugSettings> =
        LazyFactory.createSynchronizedLazy { provideReplicator() }
    private val syncEntryStore: FileSyncController
        get() = syncEntryStoreProvider.value
    private val syncEntryStoreProvider: Lazy<FileSyncController> = LazyFactory.createSynchronizedLazy { provideSyncEntryStore() }

    private val account: AccountManager2
        get() = accountProvider.value
    private val accountProvider: Lazy<AccountManager2> = LazyFactory.createSynchronizedLazy { provideAccount() }
    private val uploadApi: FileServiceClient
        get() = uploadApiProvider.value
    private val uploadApiProvider: Lazy<FileServiceClient> =
        LazyFactory.createSynchronizedLazy { provideUploadApi() }
    private val analytics: Analytics
        get() = analyticsProvider.value
    private val analyticsProvider: Lazy<Analytics> = LazyFactory.createSynchronizedLazy { provideAnalytics() }

    /**
     * Read from the required input key should_verify_file; decides whether the 201 paths call
     * finishUpload or succeed at once.
     */
    private var shouldVerify: Boolean = false

    /**
     * Assigned first thing in initializeDependencies; the network steps and the transfer callbacks
     * all complete the work by calling onSuccess on it.
     */
    private lateinit var callbackEmitter: SingleEmitter<Result>

    private lateinit var mediaFileId: String
    /**
     * Index into the parallel input arrays that picks the variant this worker uploads; stays -1
     * until initializeDependencies accepts a value in 0 until media_count.
     */
    private var targetIndex: Int = -1
    private lateinit var fileToUpload: File
    /**
     * Checksums computed from the local file; they supply the Content-MD5 header for single-part
     * uploads and the values reported on an InvalidDigest error.
     */
    private lateinit var mediaSpec: FileChecksum

    /**
     * The metadata sent to the backend for this variant; createKey combined with mediaFileId is
     * also the mediaId used to find this variant inside the sync entry's mediaList.
     */
    private lateinit var mediaToUpload: MediaSyncMetadata
    /**
     * Set from an existing transfer in startTransfer and refreshed by every progress callback;
     * onStopped pauses this id, so it stays null for a new upload until its first progress report.
     */
    private var transferId: Int? = null
    /**
     * Observer whose listener is this worker; the state callbacks use it to detach the listener
     * once a transfer reaches an end state.
     */
    private var transferObserver: TransferObserver? = null

    /**
     * Searches for an active transfer for the provided media sync metadata.
     * - The transfer state must be WAITING, IN_PROGRESS, PAUSED, RESUMED_WAITING or WAITING_FOR_NETWORK
     * - The first internal file matching the mediaId for the provided sync metadata will be searched for transfer ID
     * - The transfer utility will be checked for matching transfer with a valid state and matching bucket & key
     * - The returned transfer must be active for our temp file
     */
    private fun findExistingTransfer(bucket: String, key: String): TransferObserver? {
        // The saved sync entry may already hold a transfer id for this variant from an earlier run
        // of the worker.
        val entry = syncEntryStore.getInternalFile(mediaFileId)
        // The id is stored as a string, so a missing or non-numeric value becomes null and the
        // search below runs instead. A transfer found by the saved id is returned without checking
        // its state, bucket or key; startTransfer checks those afterwards.
        val savedTransferId = entry?.mediaList
            ?.firstOrNull { it.mediaId == mediaToUpload.createKey(mediaFileId) }
            ?.transferId
            ?.toIntOrNull()

        // If we find a transfer for our temp file in the transfer ID, reuse the transfer
        savedTransferId?.run(transferUtility::getTransferById)?.let { return it }

        // Otherwise, run a search operation for active transfers for this file
        transferUtility.getTransfersWithType(TransferType.UPLOAD)
            .filter { it.bucket == bucket && it.key == key }
            .firstOrNull { it.state.isActiveTransfer() }
            .run { return this }
    }

    /**
     * Initialize all of the state variables used for this upload worker.
     *
     * Returns true if the worker data is valid and initialization was successful.
     * Otherwise, the file should be removed from the queue.
     */
    private fun initializeDependencies(emitter: SingleEmitter<Result>): Boolean {
        // Returning false means the input is unusable; performWork then removes the file from the
        // sync store and fails the work.
        logMessage("Initializing dependencies for upload worker: $inputData")
        callbackEmitter = emitter
        // Without media_file_id the method returns before the field is assigned, which is why
        // performWork checks isInitialized before using it.
        mediaFileId = inputData.getString("media_file_id")
            ?.also { mediaFileId = it }
            ?: return false

        // A missing media_count reads as 0 and is rejected just like an explicit 0.
        val mediaCount = inputData.getInt("media_count", 0)
        if (mediaCount < 1) {
            logMessage("No media input to upload for $mediaFileId")
            return false
        }

        // For example, with media_count 3 only indexes 0, 1 and 2 pass; a missing key gives -1 and
        // is rejected.
        targetIndex = inputData.getInt("target_media_index", -1)
        if (targetIndex !in 0 until mediaCount) {
            logMessage("Target media index out of bounds for $mediaFileId")
            return false
        }

        // The four arrays are parallel, one entry per variant. Each must exist and have exactly
        // media_count entries, so that indexing them with targetIndex is always in range.
        val typeNames: Array<String> = inputData.getStringArray("media_types")?.takeIf { it.size == mediaCount } ?: return false
        val sizeArray = inputData.getLongArray("media_sizes")?.takeIf { it.size == mediaCount } ?: return false
        val hashArray = inputData.getStringArray("media_hashes")?.takeIf { it.size == mediaCount } ?: return false
        val eTagArray = inputData.getStringArray("media_etags")?.takeIf { it.size == mediaCount } ?: return false
        val isLegacyMigrated = inputData.getBoolean("is_legacy_migrated", false)

        // The key must be present because getBoolean cannot tell a missing key from an explicit
        // false.
        if (!inputData.keyValueMap.containsKey("should_verify_file")) {
            logMessage("Expected input data should_verify_file is missing for $mediaFileId")
            return false
        }
        shouldVerify = inputData.getBoolean("should_verify_file", false)

        // All variant types are kept, not just the target, because finishUpload verifies the whole
        // file; when not verifying the list is empty.
        mediaTypesToVerify = if (shouldVerify) typeNames.map { MediaType2.valueOf(it) } else listOf()

        val mediaType = MediaType2.valueOf(typeNames[targetIndex])
        val expectedSize = sizeArray[targetIndex]
        val expectedETag = eTagArray[targetIndex]
        val expectedHash = hashArray[targetIndex]

        // The local copy is looked up in the media cache by file id and variant type; later steps
        // upload this same File.
        val fileForUpload = MediaFileCache.getMediaFile(applicationContext, mediaFileId, mediaType)
            .also { fileToUpload = it }
        // length() returns 0 for a missing file, and the isFilePresent check below rejects that
        // case too.
        val length = fileForUpload.length()
        val isFilePresent = fileForUpload.exists() && fileForUpload.isFile

        // Legacy migrated media need only a non-empty file; their size is not compared with the
        // expected size.
        if (isLegacyMigrated && (!isFilePresent || length <= 0)) {
            logMessage("Target Legacy media file to upload inconsistent: isFilePresent = $isFilePresent, length = $length, expected length = $expectedSize")
            return false
        }

        // Rewrite media must match the expected size exactly: an expected 1024 bytes with 1000 on
        // disk is rejected here.
        if (!isLegacyMigrated && (!isFilePresent || length <= 0 || length != expectedSize)) {
            logMessage("Target Rewrite media file to upload inconsistent: isFilePresent = $isFilePresent, length = $length, expected length = $expectedSize")
            return false
        }

        // The checksums are computed by reading the whole file, so this is the costly step of
        // initialization and runs only after the cheap size checks pass.
        val fileChecksum = FileChecksum.FileChecksumBuilder(fileForUpload).build()
        mediaSpec = fileChecksum

        // A differing etag for Rewrite media is tolerated only when the SHA-1 still matches. In
        // that case the stored etag is out of date, and the repository is updated with the etag
        // computed here.
        if (!isLegacyMigrated && expectedETag != fileChecksum.getEtag()) {
            if (expectedHash == fileChecksum.getSha1()) {
                logMessage("Updating etag for Rewrite file: $mediaFileId $mediaType")
                mediaRepository.markMediaVerified(mediaFileId, mediaType, expectedHash, fileChecksum.getEtag())
            } else {
                // Both etag and hash differ from the stored values, so the upload cannot be
                // trusted; the event records both pairs for diagnosis.
                logMessage("Detected incorrect validation metadata for Rewrite media $mediaFileId $mediaType")
                analytics.trackEvent(
                    AnalyticsEvents.sysFileEtagMissing,
                    "reason" to "missing etag in media",
                    "media_file_id" to mediaFileId,
                    "media_type" to mediaType,
                    "expected_etag" to expectedETag,
                    "computed_etag" to fileChecksum.getEtag(),
                    "expected_hash" to expectedHash,
                    "computed_hash" to fileChecksum.getSha1(),
                    "is_legacy_migrated" to isLegacyMigrated,
                    "file_size" to length,
                    "hash_mismatch" to true
                )
                // Rejecting here keeps a file with mismatched content out of the upload;
                // performWork removes it from the queue.
                return false
            }
        } else if (isLegacyMigrated && mediaType.isOriginalType() && expectedETag != fileChecksum.getEtag() && expectedHash == fileChecksum.getSha1()) {
            // For legacy media only original variants get their etag refreshed, and only when the
            // hash confirms that the content is the same.
            logMessage("Updating etag for Legacy migrated file: $mediaFileId $mediaType")
            mediaRepository.markMediaVerified(mediaFileId, mediaType, expectedHash, fileChecksum.getEtag())
        }

        // Carries both the expected size from the input and the actual file length; the backend
        // calls send localFileSize, the actual length.
        mediaToUpload = MediaSyncMetadata(
            mediaType,
            expectedSize,
            fileChecksum.getSha1(),
            fileChecksum.getEtag(),
            length,
            isLegacyMigrated
        )

        // Rewrite media are accepted only when the computed SHA-1 equals the expected hash: a
        // matching etag with a differing hash still ends here with false. Legacy media pass
        // whatever their hash.
        return if (isLegacyMigrated) true else expectedHash == fileChecksum.getSha1()
    }

    // Transfers in these states can still be resumed or are still running
    private fun TransferState.isActiveTransfer(): Boolean {
        // Used both to pick a transfer to reuse in findExistingTransfer and to decide whether
        // startTransfer resumes a found transfer.
        return when (this) {
            TransferState.WAITING,
            TransferState.IN_PROGRESS,
            TransferState.PAUSED,
            TransferState.RESUMED_WAITING,
            TransferState.WAITING_FOR_NETWORK -> true
            else -> false
        }
    }

    /**
     * Called for a 409 response, both when the file is created in performWork and when it is
     * finalized.
     */
    private fun reportValidationError(
        mediaFileId: String,
        media: MediaSyncMetadata,
        response: ValidationErrorResponse,
        reason: String
    ) {
        // The event is chosen from the two flags: hash mismatch only gives the etag-hash event,
        // size mismatch only gives the size event, and both or neither give the generic validation
        // event.
        val event = when {
            response.isHashMismatch() && !response.isSizeMismatch() -> AnalyticsEvents.sysFileEtagHashMismatch
            response.isSizeMismatch() && !response.isHashMismatch() -> AnalyticsEvents.sysFileSizeMismatch
            else -> AnalyticsEvents.sysFileValidationMismatch
        }

        analytics.trackEvent(
            event,
            "reason" to reason,
            "media_file_id" to mediaFileId,
            "media_type" to media.mediaType,
            "client_etag" to media.mediaEtag,
            "client_hash" to media.mediaHash,
            "client_file_size" to media.localFileSize,
            "server_etag" to response.serverEtag,
            "server_hash" to response.serverHash,
            "server_file_size" to response.serverFileSize,
            "is_legacy_migrated" to media.isLegacyMigrated,
            "is_hash_mismatch" to response.isHashMismatch(),
            "is_size_mismatch" to response.isSizeMismatch()
        )
    }

    /**
     * Runs a blocking HTTP call, so it must be called off the main thread; the callers interpret
     * the status codes themselves.
     */
    private fun checkFileOnBackend(mediaFileId: String, media: MediaSyncMetadata): Response<Void>? {
        return try {
            // Always perform a file check initially
            // - For new files, this should fail efficiently and trigger the subsequent upload request
            // - For old files where the upload was abandoned, but eventually succeeded, we can detect that
            uploadApi.setMediaMetadata(mediaFileId, media.mediaType.toString(), media.mediaHash, media.mediaEtag, media.localFileSize)
                .execute()
        } catch (e: Throwable) {
            // A thrown call completes the emitter and then yields null, so callers just return
            // on null.
            logError("Failed to perform file check with backend", e)
            callbackEmitter.onSuccess(Result.retry())
            null
        }
    }

    /**
     * The bucket and key come from the backend's error response, and the file is the cached local
     * file chosen in initializeDependencies.
     */
    private fun startTransfer(bucket: String, key: String, file: File) {

        // Fetch the transfer if it exists already
        val transfer: TransferObserver? = findExistingTransfer(bucket, key)

        // Extract transfer ID for two purposes:
        // 1. Restore the transfer ID when resuming a failed/paused/errored transfer
        // 2. Halt upload operation when the worker is stopped
        transferId = transfer?.id

        // Transfer size information
        val metadata = ObjectMetadata()
        // Formatted only for the log lines below.
        val transferSize = FileUtils.formatBytes(mediaToUpload.localFileSize)
        val mType = mediaToUpload.mediaType

        // When the checksum marks the upload as single-part, the Content-MD5 header lets S3 check
        // the body; a mismatch comes back as the InvalidDigest error handled in onError.
        if (mediaSpec.isContentMd5Used()) {
            metadata.contentMD5 = mediaSpec.getMd5Base64()
            logMessage("Singlepart: $mediaFileId $mType, md5 ${metadata.contentMD5}, $transferSize")
        } else {
            logMessage("Multipart: $mediaFileId $mType, $transferSize")
        }

        // Found transfer, resuming
        if (transfer != null && transfer.bucket == bucket && transfer.key == key) {
            // Reached only when the found transfer targets the same bucket and key, because a
            // transfer found by saved id might not.
            logMessage("Resuming transfer for $mediaFileId, $mType, $transfer")
            // A found transfer in an end state such as COMPLETED or FAILED is not resumed;
            // execution falls through to a new upload.
            if (transfer.state.isActiveTransfer()) {
                // Resume operation
                val resumed: TransferObserver? = when (transfer.state) {
                    // An in-progress transfer is paused and then resumed, and the observer
                    // returned by resume is the one that gets this worker's listener.
                    TransferState.IN_PROGRESS -> {
                        transferUtility.pause(transfer.id)
                        transferUtility.resume(transfer.id)
                    }
                    else -> {
                        transferUtility.resume(transfer.id)
                    }
                }

                // If resume returns null, no transfer could be reattached, so a new upload is
                // created below instead.
                if (resumed != null) {
                    logMessage("Resuming transfer for $mediaFileId $mType")
                    resumed.setTransferListener(this)
                    transferObserver = resumed
                    return
                }
            }
        }

        // A new upload sends the metadata prepared above; transferId stays unset until the first
        // progress callback delivers the id.
        logMessage("Creating transfer for $mediaFileId $mType, $bucket, $key")
        transferUtility.upload(bucket, key, file, metadata)
            .also { transferObserver = it }
            .setTransferListener(this)
    }

    @WorkerThread
    private fun finalizeUpload() {
        // A null response means checkFileOnBackend already completed the emitter with retry.
        val fileMetadata: Response<Void> = checkFileOnBackend(mediaFileId, mediaToUpload) ?: return
        when (fileMetadata.code()) {
            // 201 confirms that the backend accepted the uploaded file.
            201 -> {
                logMessage("File creation $mediaFileId ${mediaToUpload.mediaType} upload finalized")

                // For a legacy migrated non-original variant, the repository gets the hash, etag
                // and size computed locally, since these were not checked against the input.
                if (mediaToUpload.isLegacyMigrated) {
                    val mediaType = mediaToUpload.mediaType
                    if (!mediaType.isOriginalType()) {
                        logMessage("Updating meta-data for $mediaFileId $mediaType mipmap with $mediaToUpload")
                        mediaRepository.updateMediaMetadata(mediaFileId, mediaType, mediaToUpload.mediaHash, mediaToUpload.mediaEtag, mediaToUpload.localFileSize)
                    }
                }

                if (shouldVerify) {
                    finishUpload(BackupProvider.BACKBLAZE)
                } else {
                    callbackEmitter.onSuccess(Result.success())
                }
            }

            // On 412 the entry goes back to IN_PROGRESS and the work is retried, so the whole
            // worker runs again from initialization.
            412 -> {
                val errResp = fileMetadata.errorBody()?.string()
                logMessage("File creation $mediaFileId ${mediaToUpload.mediaType} finalize error, ${fileMetadata?.code()} $errResp")
                syncEntryStore.getInternalFile(mediaFileId)?.let {
                    syncEntryStore.addInternalFile(it.copy(state = SyncState.IN_PROGRESS))
                }
                callbackEmitter.onSuccess(Result.retry())
            }

            else -> {
                // Any other code is final: the entry is marked SYNC_ERROR and the work fails, and
                // a 409 is also reported to analytics.
                val errResp = fileMetadata.errorBody()?.string()

                // Detected corrupted file or incompatible changes
                if (fileMetadata.code() == 409) {
                    // Log any report for this file upload to analytics
                    val response = gson.fromJson(errResp
                        ?: "{}", ValidationErrorResponse::class.java)
                    reportValidationError(mediaFileId, mediaToUpload, response, "validation error when finalizing file")
                }

                logMessage("File creation $mediaFileId ${mediaToUpload.mediaType} unexpected error, ${fileMetadata?.code()} $errResp")
                syncEntryStore.getInternalFile(mediaFileId)
                    ?.let { syncEntryStore.addInternalFile(it.copy(state = SyncState.SYNC_ERROR)) }
                callbackEmitter.onSuccess(Result.failure())
            }
        }
    }

    @MainThread
    override fun onStateChanged(id: Int, state: TransferState) {
        // Reads mediaToUpload, so this callback relies on initializeDependencies having completed
        // before the transfer was started.
        logMessage("$mediaFileId ${mediaToUpload.mediaType} state changed: $state")
        // If the worker was stopped, the transfer's outcome is discarded: the entry is removed and
        // the work fails.
        if (isStopped) {
            transferObserver?.cleanTransferListener()
            syncEntryStore.removeMediaFile(mediaFileId)
            callbackEmitter.onSuccess(Result.failure())
            return
        }

        // These callbacks arrive on the main thread, while the handlers do store writes and, on
        // completion, a blocking network call. So they are posted to the background scheduler.
        // The listener is dropped off this call too: setTransferListener itself calls onStateChanged
        // when the transfer has already ended, and dropping it there made it register null and throw.
        if (state == TransferState.COMPLETED || state == TransferState.FAILED || state == TransferState.CANCELED ||
            state == TransferState.WAITING_FOR_NETWORK) {
            runOnScheduler(SchedulerProvider.background()) { transferObserver?.cleanTransferListener() }
        }
        // Only these four states end the work; WAITING, IN_PROGRESS, PAUSED and the other states
        // wait for later callbacks.
        when (state) {
            TransferState.WAITING_FOR_NETWORK -> runOnScheduler(SchedulerProvider.background()) { markPending() }
            TransferState.FAILED -> runOnScheduler(SchedulerProvider.background()) { markSyncError() }
            TransferState.CANCELED -> runOnScheduler(SchedulerProvider.background()) { cancelSync() }
            TransferState.COMPLETED -> runOnScheduler(SchedulerProvider.background()) { onTransferCompleted(state) }
            else -> {
                // Do nothing for other states
            }
        }
    }

    @MainThread
    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
        // Update the sync entry when the transfer service reports progress
        logMessage("$mediaFileId ${mediaToUpload.mediaType} progress update: $bytesCurrent/$bytesTotal")
        // Each progress report posts a store update to the background scheduler, so the saved
        // transfer id stays current for a later run to reuse.
        runOnScheduler(SchedulerProvider.background()) { updateSyncProgress(id) }
    }

    @MainThread
    override fun onError(id: Int, ex: Exception?) {
        // Generic error handling
        logError("Transfer utility error", ex)
        // Only a client-side 400 with error code InvalidDigest is treated as final, which means S3
        // rejected the Content-MD5 digest sent for a single-part upload.
        if (ex is AmazonS3Exception && ex.errorType == AmazonServiceException.ErrorType.Client && ex.statusCode == 400 && ex.errorCode == "InvalidDigest") {
            // S3 rejected the Content-MD5 digest of the upload; report it and fail the upload
            logMessage("Invalid digest error, fail upload")
            // Multipart uploads send no Content-MD5, so the report records "none".
            val digest = if (mediaSpec.isContentMd5Used()) mediaSpec.getMd5Base64() else "none"
            analytics.dispatchEvent(
                AnalyticsEvents.sysFileS3ValidationErr,
                mapOf(
                    "media_file_id" to mediaFileId,
                    "media_type" to mediaToUpload.mediaType,
                    "computed_sha1" to mediaSpec.getSha1(),
                    "computed_etag" to mediaSpec.getEtag(),
                    "is_single_part_upload" to mediaSpec.isContentMd5Used(),
                    "computed_content_md5" to digest,
                    "is_legacy_migrated" to mediaToUpload.isLegacyMigrated,
                    "file_size" to mediaToUpload.localFileSize
                )
            )
            callbackEmitter.onSuccess(Result.failure())
        } else {
            // Other transfer errors are retryable -- add to retry queue
            logMessage("Other transfer utility error, retry")
            // All other transfer errors end this run with retry, so the work is scheduled again
            // and may reuse the transfer through findExistingTransfer.
            callbackEmitter.onSuccess(Result.retry())
        }
    }

    /**
     * Saves the transfer id into this variant's media entry and derives the file's sync state from
     * the live transfer state.
     */
    private fun updateSyncProgress(id: Int) {
        if (isStopped) {
            logMessage("Stopping sync entry update for $mediaFileId ${mediaToUpload.mediaType}")
            syncEntryStore.removeMediaFile(mediaFileId)
            callbackEmitter.onSuccess(Result.failure())
            return
        }

        // Cache the transfer ID for later restoration
        transferId = id

        // Update persisted sync entry, and sync entry list
        logMessage("Updating sync entry for $mediaFileId ${mediaToUpload.mediaType}")
        // A missing entry or media item just skips the update: progress is not a terminal event,
        // so the emitter is left untouched.
        val entry = syncEntryStore.getInternalFile(mediaFileId) ?: return
        val metaKey = mediaToUpload.createKey(mediaFileId)
        val metadata = entry.mediaList.firstOrNull { it.mediaId == metaKey }
            ?: return
        // The id is stored as a string, the form findExistingTransfer later parses with
        // toIntOrNull.
        val entryCopy = metadata.copy(transferId = "$id")

        // Replace the entry for this media with the updated copy
        val newItems = entry.mediaList.filter { it.mediaId != metaKey }.toMutableList()
        // The updated item is appended, so it moves to the end of the list: with items [a, b, c]
        // and b updated, the list becomes [a, c, b'].
        newItems.add(entryCopy)

        // FAILED maps to SYNC_ERROR and CANCELED to CANT_SYNC; any other state, or an unknown id,
        // counts as IN_PROGRESS.
        val newState = when (transferUtility.getTransferById(id)?.state) {
            TransferState.FAILED -> SyncState.SYNC_ERROR
            TransferState.CANCELED -> SyncState.CANT_SYNC
            else -> SyncState.IN_PROGRESS
        }

        syncEntryStore.addInternalFile(entry.copy(state = newState, mediaList = newItems))
        logMessage("Updated sync entry for $mediaFileId ${mediaToUpload.mediaType}")
    }

    /**
     * Runs on the background scheduler, which is required because finalizeUpload makes a blocking
     * network call.
     */
    private fun onTransferCompleted(state: TransferState) {
        logMessage("File upload for $mediaFileId ${mediaToUpload.mediaType} $state")
        finalizeUpload()
    }

    /**
     * A failed transfer keeps its entry, marked SYNC_ERROR, and the work fails.
     */
    private fun markSyncError() {
        syncEntryStore.getInternalFile(mediaFileId)?.let {
            syncEntryStore.addInternalFile(it.copy(state = SyncState.SYNC_ERROR))
        }
        callbackEmitter.onSuccess(Result.failure())
    }

    /**
     * A canceled transfer removes the whole file from the sync store rather than marking it.
     */
    private fun cancelSync() {
        syncEntryStore.removeMediaFile(mediaFileId)
        callbackEmitter.onSuccess(Result.failure())
    }

    /**
     * A transfer waiting for network sets the entry back to PENDING and returns retry, leaving the
     * rest to a later run of the work.
     */
    private fun markPending() {
        syncEntryStore.getInternalFile(mediaFileId)?.let {
            syncEntryStore.addInternalFile(it.copy(state = SyncState.PENDING))
        }
        callbackEmitter.onSuccess(Result.retry())
    }

    /**
     * Assigned in initializeDependencies before any path that can reach finishUpload.
     */
    private lateinit var mediaTypesToVerify: List<MediaType2>

    /**
     * Reached after the backend reports the file as present (201, or an accepted legacy conflict).
     * The verification result is written to the repository for the given storage provider and to
     * the sync store.
     */
    fun finishUpload(storageProvider: BackupProvider) {
        if (shouldVerify && mediaTypesToVerify.isNotEmpty()) {
            logMessage("Verifying file for $mediaFileId")

            // The entry shows VERIFYING while the blocking verification call is running.
            syncEntryStore.getInternalFile(mediaFileId)?.let {
                syncEntryStore.addInternalFile(it.copy(state = SyncState.VERIFYING))
            }

            val mediaTypeStrings = mediaTypesToVerify.map { it.toString() }

            val response: Response<Void>? = try {
                // Asks the backend to verify every variant type of the file, not only the one this
                // worker uploaded.
                uploadApi.verifyTypes(mediaFileId, mediaTypeStrings).execute()
            } catch (e: Throwable) {
                // Any failure of the call is treated as temporary, and the null response leads to
                // retry below.
                null
            }

            if (response == null) {
                callbackEmitter.onSuccess(Result.retry())
                return
            }

            // Checked after the network call, so a stop or a loss of sync permission during
            // verification removes the entry and fails the work instead of recording a result.
            val canSync = AccountPolicy.canSyncAll(account)
            if (isStopped || !canSync) {
                logMessage("Terminating upload for $mediaFileId isStopped = $isStopped, sync = $canSync")
                syncEntryStore.removeMediaFile(mediaFileId)
                callbackEmitter.onSuccess(Result.failure())
                return
            } else {
                val syncState = when (response.code()) {
                    // Expected status codes
                    200 -> {
                        // 200 clears the unverified list, so no variant remains marked for this
                        // provider.
                        mediaRepository.updateUnverifiedMedia(mediaFileId, storageProvider, listOf())
                        SyncState.SYNCED
                    }

                    in listOf(400) -> {
                        // 400 marks every requested type as unverified.
                        mediaRepository.updateUnverifiedMedia(mediaFileId, storageProvider, mediaTypesToVerify)
                        SyncState.SYNC_ERROR
                    }

                    412 -> {
                        // The 412 body lists the missing types; a blank or absent body parses as
                        // an empty list, and an empty list falls back to all requested types.
                        val errorBody: String = response.errorBody()?.string()?.takeIf { it.isNotBlank() } ?: "[]"
                        val missingTypes = gson.fromJson<List<MissingType>>(errorBody, MissingTypeListToken().type)
                            .map { it.missingType }
                            .ifEmpty { mediaTypesToVerify }
                        mediaRepository.updateUnverifiedMedia(mediaFileId, storageProvider, missingTypes)
                        SyncState.SYNC_ERROR
                    }

                    424 -> {
                        // Backend failed to fetch file
                        // Retry verification later, unless we've exceeded a certain number of retry attempts
                        if (runAttemptCount <= 5) {
                            // Log retryable missing document events
                            analytics.trackEvent(
                                AnalyticsEvents.couchbaseMissingDocumentOnVerify,
                                "document_id" to mediaFileId
                            )
                            // runAttemptCount starts at 0, so attempts 0 to 5 return VERIFYING and
                            // retry, and from the seventh run (count 6) the state is SYNC_ERROR.
                            SyncState.VERIFYING
                        } else {
                            // If we've run out of retries, just leave the media as SYNC_ERROR, which gives the user option to retry manually
                            SyncState.SYNC_ERROR
                        }
                    }

                    // All other codes are failures
                    else -> SyncState.SYNC_ERROR
                }

                // The sync state is persisted before the worker result is emitted, whatever that
                // result is.
                syncEntryStore.updateSyncState(mediaFileId, syncState)

                // Only VERIFYING maps to Result.retry(); every other outcome ends with Result.success(),
                // including SYNC_ERROR.
                val workerResult = when (syncState) {
                    SyncState.VERIFYING -> Result.retry()
                    else -> Result.success()
                }
                callbackEmitter.onSuccess(workerResult)
                return
            }
        } else {
            // This path removes the file from the sync store and fails the work.
            syncEntryStore.removeMediaFile(mediaFileId)
            callbackEmitter.onSuccess(Result.failure())
        }
    }

    /**
     * Fetch the upload emitter (where a subscriber can listen for completion), and do async work
     */
    override fun performWork(emitter: SingleEmitter<Result>) {
        // The emitter passed in here is stored inside initializeDependencies, and every later
        // completion goes through that stored copy.
        val initialized = initializeDependencies(emitter)
        if (!initialized) {
            logMessage("Upload dependencies initialization failed")
            // A false return can come before mediaFileId is assigned, and reading an unassigned
            // lateinit throws, hence the isInitialized check.
            if (this::mediaFileId.isInitialized) {
                syncEntryStore.removeMediaFile(mediaFileId)
            }
            emitter.onSuccess(Result.failure())
            return
        } else {
            logMessage("Ensuring the database replicator is connected for upload")
            // The replicator connection is requested before any backend call or repository update
            // in this run.
            replicator.ensureConnected()
            logMessage("Upload dependencies initialized")
        }

        // The first backend call decides whether an upload is needed at all; a null response means
        // retry was already emitted.
        val fileMetadata: Response<Void> = checkFileOnBackend(mediaFileId, mediaToUpload) ?: return

        // http 201 => file is already uploaded
        // http 409 => file is present with different constraints, determine failure conditions
        // otherwise => the error body carries the bucket and key to upload to
        when (fileMetadata.code()) {
            // 201 means the variant already exists on the backend, so no transfer starts.
            201 -> {
                logMessage("File creation ${mediaToUpload.mediaType} for file $mediaFileId already uploaded")
                if (shouldVerify) {
                    finishUpload(BackupProvider.BACKBLAZE)
                } else {
                    callbackEmitter.onSuccess(Result.success())
                }
                return
            }

            else -> {
                // A missing error body becomes "{}", so the 409 branch parses an empty response
                // instead of null.
                val errResp = fileMetadata.errorBody()?.string() ?: "{}"
                if (fileMetadata.code() == 409) {
                    // Parse code 409 response for failure information
                    val response = gson.fromJson(errResp, ValidationErrorResponse::class.java)
                    logMessage("File create validation error for $mediaFileId: $response")
                    logMessage("Client sent payload for $mediaFileId: $mediaToUpload")

                    // Accept file conflict response if Legacy migrated, and mipmap
                    if (mediaToUpload.isLegacyMigrated && !mediaToUpload.mediaType.isOriginalType()) {
                        // A conflict on a legacy migrated non-original variant is accepted and
                        // logged with both sides' metadata, then handled as if the file were
                        // present.
                        logMessage("Allowing file create validation error for $mediaFileId, ${mediaToUpload.mediaType}")
                        logMessage("Client computed metadata for $mediaFileId, hash = ${mediaToUpload.mediaHash}, etag = ${mediaToUpload.mediaEtag}, size = ${mediaToUpload.localFileSize}")
                        logMessage("Server expected metadata for $mediaFileId, hash = ${response.serverHash}, etag = ${response.serverEtag}, size = ${response.serverFileSize}")
                        if (shouldVerify) {
                            finishUpload(BackupProvider.BACKBLAZE)
                        } else {
                            callbackEmitter.onSuccess(Result.success())
                        }
                        return
                    }

                    // Log any report for this file upload to analytics
                    reportValidationError(mediaFileId, mediaToUpload, response, "validation error in file creation")

                    // Detected corrupted file or incompatible changes
                    val errorMsg = "Etag mismatch, for file $mediaFileId, ${mediaToUpload.mediaType}, $mediaToUpload, $response"
                    // The mismatch is recorded as a non-fatal exception, and the file is dropped
                    // from the sync store.
                    CrashReporting.recordException(IllegalArgumentException(errorMsg))
                    syncEntryStore.removeMediaFile(mediaFileId)
                    callbackEmitter.onSuccess(Result.failure())
                    return
                } else {
                    logMessage("File uploading ${mediaToUpload.mediaType} for file $mediaFileId $errResp")
                    // A body that is not valid JSON, or has no key or bucket, leaves nothing to
                    // upload to, and the work is retried.
                    val response = runCatching { gson.fromJson(errResp, UploadKeyErrorResponse::class.java) }.getOrNull()

                    val key = response?.key
                    val bucket = response?.bucket

                    if (key.isNullOrEmpty() || bucket.isNullOrEmpty()) {
                        callbackEmitter.onSuccess(Result.retry())
                        return
                    }

                    // performWork returns here without completing the emitter; the transfer
                    // listener callbacks complete it later.
                    startTransfer(bucket, key, fileToUpload)
                }
            }
        }
    }

    /**
     * runCatching also covers the case where mediaFileId was never assigned, because reading it
     * would throw; the transfer is paused only if an id was recorded.
     */
    override fun onStopped() {
        runCatching {
            syncEntryStore.removeMediaFile(mediaFileId)

            // Stop the transfer if one is known
            transferId?.let { transferUtility.pause(it) }
        }
    }

    /**
     * Every message is written through the error logger under the MediaSyncManager tag.
     */
    private fun logError(message: String, error: Throwable?) {
        Logger2.ErrorLogger.tag("MediaSyncManager").log(error, message)
    }

    /**
     * logMessage routes through logError with a null error by default, so ordinary progress lines
     * go to the same error logger.
     */
    private fun logMessage(message: String, error: Throwable? = null) {
        logError(message, error)
    }

    /**
     * The TypeToken subclass keeps the generic type List<MissingType> available at runtime, which
     * Gson needs to build typed list elements from the 412 body.
     */
    private class MissingTypeListToken : TypeToken<List<MissingType>>()
}
