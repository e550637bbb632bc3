/*
 * Re-uploads one entry of a set of parallel media arrays to S3 as a WorkManager worker and reports
 * a single outcome through an Rx emitter. performWork checks the input data and the local file,
 * then sends the file's metadata to the backend, which answers with a status code or with a bucket
 * and key to upload to. The S3 TransferUtility then carries the transfer. Its listener callbacks
 * on this class end the run with failure or retry, or on completion re-check the server and may
 * verify every media type. Every result flows through callbackEmitter, which initializeInputs sets
 * before any other step can use it.
 */
package com.galtetor.core.rewrite.sync.worker.upload

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.work.WorkerParameters
import com.amazonaws.AmazonServiceException
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType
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
import java.net.HttpURLConnection
import retrofit2.Response
import unnamed.AccountManager2
import unnamed.AccountPolicy
import unnamed.AnalyticsEvents
import unnamed.ErrorLogger
import unnamed.FileChecksum
import unnamed.MediaFileCache
import unnamed.MediaSyncMetadata
import unnamed.MediaType2
import unnamed.SchedulerProvider
import unnamed.BackupProvider
import unnamed.isOriginalType
import unnamed.runOnScheduler

/**
 * The worker is its own TransferListener, so the transfer callbacks read the same lateinit fields
 * as performWork. The listener is attached only in startOrResumeUpload, which runs after
 * initializeInputs has set those fields.
 */
class ReuploadMediaWorker(context: Context, workerParams: WorkerParameters) : BaseRxWorker(context, workerParams), TransferListener {
    companion object {
        /**
         * Shared by every worker instance and built on first use. It parses the 409, upload-key
         * and 412 error bodies.
         */
        private val gson by lazy { Gson() }
    }

    /**
     * Input data keys. The types, sizes, hashes and etags entries are parallel arrays of
     * MEDIA_COUNT items, and TARGET_MEDIA_INDEX picks the one entry this run uploads.
     */
    private object WorkerData {
        const val MEDIA_FILE_ID = "media_file_id"
        const val TARGET_MEDIA_INDEX = "target_media_index"
        const val MEDIA_COUNT = "media_count"
        const val MEDIA_TYPES = "media_types"
        const val MEDIA_SIZES = "media_sizes"
        const val MEDIA_HASHES = "media_hashes"
        const val MEDIA_ETAGS = "media_etags"
        const val IS_LEGACY_MIGRATED = "is_legacy_migrated"
        /**
         * Default for a missing target index. Because it is negative, it fails the bounds check in
         * initializeInputs.
         */
        const val INVALID_INDEX = -1
        const val SHOULD_VERIFY = "should_verify_file"
    }

    private object AnalyticsTags {
        const val REASON = "reason"
        const val MEDIA_FILE_ID = "media_file_id"
        const val MEDIA_TYPE = "media_type"
        const val REUPLOAD = "reupload"
    }

    /**
     * These are filled by initializeInputs, and reading one before it has been assigned throws.
     */
    private lateinit var mediaFileId: String
    private lateinit var mediaToUpload: MediaSyncMetadata
    private lateinit var mediaTypesToVerify: List<MediaType2>
    private lateinit var fileToUpload: File
    private lateinit var mediaSpec: FileChecksum
    /**
     * Receives the single result of the run. Every path reports through it, including transfer
     * callbacks and work posted to the background scheduler.
     */
    private lateinit var callbackEmitter: SingleEmitter<Result>
    /**
     * Id of the S3 transfer that onStopped pauses. It is taken from a resumed upload or from the
     * first progress callback, and stays null until then.
     */
    private var transferId: Int? = null
    /**
     * When true, a confirmed upload ends with a verification call that covers every media type in
     * the input.
     */
    private var shouldVerifyFile: Boolean = false

    private val transferUtility by lazy { App.settings.s3TransferUtility }
    private val uploadStateStore by lazy { App.settings.albumRepository }
    private val replicator by lazy { App.settings.debugSettings }
    /**
     * Resolved on first access with blockingGet, which blocks the calling thread. Only
     * finishWithProvider reads it.
     */
    private val account: AccountManager2 by lazy { App.accountStore.accountRepository().currentAccount().blockingGet() }
    private val reuploadApi by lazy { App.settings.fileServiceClient }
    private val analytics by lazy { App.appConfig }
    private val switchboard by lazy { App.requestConfig }

    /**
     * Position of the uploaded media in the parallel input arrays. It stays INVALID_INDEX until it
     * is read from the input.
     */
    private var targetMediaIndex = WorkerData.INVALID_INDEX

    /**
     * When this returns, the run may still be pending. The last branch only starts a transfer, and
     * its result arrives later from onStateChanged or onError.
     */
    override fun performWork(emitter: SingleEmitter<Result>) {
        if (!initializeInputs(emitter)) {
            logError("Reupload dependencies initialization failed")
            emitter.onSuccess(Result.failure())
            return
        }

        logError("Ensuring the database replicator is connected for reupload")
        replicator.ensureConnected()

        logError("Reupload dependencies initialized")

        // A null response means the call threw and checkFileExists has already emitted retry, so
        // nothing more is done here.
        val response = checkFileExists(mediaFileId, mediaToUpload) ?: return
        when (response.code()) {
            // 201 starts no transfer. The run succeeds at once, or first runs verification when
            // shouldVerifyFile is set.
            201 -> {
                val mediaType = mediaToUpload.mediaType
                logError("File reupload $mediaType for file $mediaFileId already uploaded")
                if (shouldVerifyFile) {
                    finishWithProvider(BackupProvider.BACKBLAZE)
                } else {
                    callbackEmitter.onSuccess(Result.success())
                }
            }

            // 409 carries a validation error body. Only original media types fail the run; for any
            // other type the run succeeds without uploading.
            409 -> {
                val responseErrorJson = response.errorBody()?.string() ?: "{}"
                val validationError = gson.fromJson(responseErrorJson, ValidationErrorResponse::class.java)
                logError("File reupload validation error for $mediaFileId: $validationError")
                logError("Client sent reupload payload for $mediaFileId: $mediaToUpload")
                if (mediaToUpload.mediaType.isOriginalType()) {
                    logValidationError(mediaFileId, mediaToUpload, validationError, "validation error in file reupload")
                    callbackEmitter.onSuccess(Result.failure())
                } else {
                    callbackEmitter.onSuccess(Result.success())
                }
            }

            else -> {
                // Any other code is parsed for the bucket and key to upload to. A body that does
                // not parse, or that lacks either value, makes the run retry.
                val errorBody = response.errorBody()?.string() ?: "{}"
                val mediaType = mediaToUpload.mediaType
                logError("File reuploading $mediaType for file $mediaFileId $errorBody")
                val uploadInfo = runCatching { gson.fromJson(errorBody, UploadKeyErrorResponse::class.java) }.getOrNull()
                val key = uploadInfo?.key
                val bucket = uploadInfo?.bucket
                if (key.isNullOrEmpty() || bucket.isNullOrEmpty()) {
                    callbackEmitter.onSuccess(Result.retry())
                    return
                }
                startOrResumeUpload(bucket, key, fileToUpload)
            }
        }
    }

    /**
     * Returns false for any missing or inconsistent input, and performWork then fails the run. The
     * emitter is stored first so later steps can report through it, and the flag is checked before
     * any input is read.
     */
    private fun initializeInputs(emitter: SingleEmitter<Result>): Boolean {
        logError("Initializing dependencies for upload worker: $inputData")
        callbackEmitter = emitter

        // A flag that is off or unknown (defaulting to false) stops the worker before any input is
        // read.
        if (!switchboard.getBooleanFlag("backblaze-reupload", false)) {
            logError("Reupload feature is disabled in switchboard, halting reupload worker")
            return false
        }

        mediaFileId = inputData.getString(WorkerData.MEDIA_FILE_ID) ?: return false
        val mediaCount = inputData.getInt(WorkerData.MEDIA_COUNT, 0)
        if (mediaCount < 1) {
            logError("No media input to reupload for $mediaFileId")
            return false
        }

        // Example: MEDIA_COUNT 3 allows indexes 0 to 2. Index 3, or a missing index read as -1,
        // fails.
        targetMediaIndex = inputData.getInt(WorkerData.TARGET_MEDIA_INDEX, WorkerData.INVALID_INDEX)
        if (targetMediaIndex < 0 || targetMediaIndex >= mediaCount) {
            logError("Target media index out of bounds for $mediaFileId")
            return false
        }

        // Each parallel array must exist and hold exactly MEDIA_COUNT items. A shorter or longer
        // array fails initialization.
        val mediaTypes = inputData.getStringArray(WorkerData.MEDIA_TYPES)?.takeIf { it.size == mediaCount } ?: return false
        val mediaSizes = inputData.getLongArray(WorkerData.MEDIA_SIZES)?.takeIf { it.size == mediaCount } ?: return false
        val mediaHashes = inputData.getStringArray(WorkerData.MEDIA_HASHES)?.takeIf { it.size == mediaCount } ?: return false
        val mediaEtags = inputData.getStringArray(WorkerData.MEDIA_ETAGS)?.takeIf { it.size == mediaCount } ?: return false
        val isLegacyMigrated = inputData.getBoolean(WorkerData.IS_LEGACY_MIGRATED, false)

        // Presence is checked on its own because getBoolean would quietly default to false for a
        // missing key.
        if (!inputData.keyValueMap.containsKey(WorkerData.SHOULD_VERIFY)) {
            logError("Expected input data should_verify_file is missing for $mediaFileId reupload")
            return false
        }

        shouldVerifyFile = inputData.getBoolean(WorkerData.SHOULD_VERIFY, false)
        // Verification covers every media type in the input, not only the target one.
        mediaTypesToVerify =
            if (shouldVerifyFile) {
                mediaTypes.map { MediaType2.valueOf(it) }
            } else {
                emptyList()
            }

        val mediaType = MediaType2.valueOf(mediaTypes[targetMediaIndex])
        val mediaSize = mediaSizes[targetMediaIndex]
        val mediaEtag = mediaEtags[targetMediaIndex]
        val mediaHash = mediaHashes[targetMediaIndex]

        // java.io.File.length() returns 0 for a missing file, so the checks below reject a missing
        // file in either branch.
        fileToUpload = MediaFileCache.getMediaFile(applicationContext, mediaFileId, mediaType)
        val fileLength = fileToUpload.length()
        val isFilePresent = fileToUpload.exists() && fileToUpload.isFile
        // Legacy media only needs a non-empty file. Its expected size is logged but not compared.
        if (isLegacyMigrated) {
            if (!isFilePresent || fileLength <= 0) {
                logError("Target Legacy media file to upload inconsistent: isFilePresent = $isFilePresent, " +
                    "length = $fileLength, expected length = $mediaSize")
                return false
            }
        } else {
            // Rewrite media must also match the expected size.
            if (!isFilePresent || fileLength <= 0 || fileLength != mediaSize) {
                logError("Target Rewrite media file to upload inconsistent: isFilePresent = $isFilePresent, " +
                    "length = $fileLength, expected length = $mediaSize")
                return false
            }
        }

        // All later hash, etag and MD5 values come from this one pass over the local file.
        mediaSpec = FileChecksum.FileChecksumBuilder(fileToUpload).build()

        // Legacy media of a non-original type skips every hash and etag check in this method.
        if (isLegacyMigrated && mediaType.isOriginalType() && mediaHash != mediaSpec.getSha1()) {
            // Legacy originals are validated by hash only.
            logError("Detected incorrect validation metadata for Legacy media $mediaFileId $mediaType")
            analytics.trackEvent(
                AnalyticsEvents.sysFileHashMismatch,
                AnalyticsTags.REASON to "legacy media hash mismatch detected on reupload",
                AnalyticsTags.MEDIA_FILE_ID to mediaFileId,
                AnalyticsTags.MEDIA_TYPE to mediaType,
                "expected_etag" to mediaEtag,
                "computed_etag" to mediaSpec.getEtag(),
                "expected_hash" to mediaHash,
                "computed_hash" to mediaSpec.getSha1(),
                "is_legacy_migrated" to true,
                "file_size" to fileLength,
                "hash_mismatch" to true,
                AnalyticsTags.REUPLOAD to true,
            )
            return false
        }

        if (!isLegacyMigrated) {
            // Rewrite media is rejected only when both etag and hash mismatch.
            if (mediaEtag != mediaSpec.getEtag() && mediaHash != mediaSpec.getSha1()) {
                logError("Detected incorrect validation metadata for Rewrite media $mediaFileId $mediaType")
                analytics.trackEvent(
                    AnalyticsEvents.sysFileEtagMissing,
                    AnalyticsTags.REASON to "missing etag in media",
                    AnalyticsTags.MEDIA_FILE_ID to mediaFileId,
                    AnalyticsTags.MEDIA_TYPE to mediaType,
                    "expected_etag" to mediaEtag,
                    "computed_etag" to mediaSpec.getEtag(),
                    "expected_hash" to mediaHash,
                    "computed_hash" to mediaSpec.getSha1(),
                    "is_legacy_migrated" to false,
                    "file_size" to fileLength,
                    "hash_mismatch" to true,
                    AnalyticsTags.REUPLOAD to true,
                )
                return false
            }
        }

        // Built from the computed sha1 and etag rather than the input values. The declared size is
        // kept alongside the measured length.
        mediaToUpload = MediaSyncMetadata(
            mediaType, mediaSize, mediaSpec.getSha1(), mediaSpec.getEtag(),
            fileLength, isLegacyMigrated
        )
        // Rewrite media also needs a matching hash. If the etag matches but the hash differs, the
        // check above passes, yet this still returns false and sends no analytics event.
        return if (isLegacyMigrated) true else mediaHash == mediaSpec.getSha1()
    }

    /**
     * Retrofit's execute returns a Response for any HTTP status and throws only on transport or
     * conversion problems. On a throw this method emits retry itself and returns null, so callers
     * just return.
     */
    private fun checkFileExists(mediaFileId: String, media: MediaSyncMetadata): Response<Void>? {
        return runCatching {
            reuploadApi
                .setMediaMetadata(
                    mediaFileId, media.mediaType.toString(),
                    media.mediaHash, media.mediaEtag,
                    media.localFileSize
                )
                .execute()
        }.onFailure { reason ->
            logError("Failed to perform file check for reupload with backend", reason)
            callbackEmitter.onSuccess(Result.retry())
        }.getOrNull()
    }

    /**
     * Chooses the event from the two flags. A hash mismatch alone or a size mismatch alone gets
     * its own event, and both or neither fall to the general validation event.
     */
    private fun logValidationError(mediaFileId: String, media: MediaSyncMetadata,
                                   response: ValidationErrorResponse, reason: String) {
        val event =
            if (response.isHashMismatch() && !response.isSizeMismatch()) {
                AnalyticsEvents.sysFileEtagHashMismatch
            } else if (!response.isHashMismatch() && response.isSizeMismatch()) {
                AnalyticsEvents.sysFileSizeMismatch
            } else {
                AnalyticsEvents.sysFileValidationMismatch
            }
        analytics.trackEvent(
            event,
            AnalyticsTags.REASON to reason,
            AnalyticsTags.MEDIA_FILE_ID to mediaFileId,
            AnalyticsTags.MEDIA_TYPE to media.mediaType,
            "client_etag" to media.mediaEtag,
            "client_hash" to media.mediaHash,
            "client_file_size" to media.localFileSize,
            "server_etag" to response.serverEtag,
            "server_hash" to response.serverHash,
            "server_file_size" to response.serverFileSize,
            "is_legacy_migrated" to media.isLegacyMigrated,
            "is_hash_mismatch" to response.isHashMismatch(),
            "is_size_mismatch" to response.isSizeMismatch(),
            AnalyticsTags.REUPLOAD to true,
        )
    }

    /**
     * Resumes an unfinished transfer for the same bucket and key when it can, otherwise starts a
     * new one. Either way the worker becomes the listener and disposing the emitter detaches it,
     * so the result arrives later through the callbacks.
     */
    private fun startOrResumeUpload(bucket: String, key: String, file: File) {
        val existingUpload = findExistingUpload(bucket, key)

        // For a new upload this stays null until the first onProgressChanged call records the id.
        transferId = existingUpload?.id

        val metadata = ObjectMetadata()

        val fileSizeInMB = FileUtils.formatBytes(mediaToUpload.localFileSize)
        val mediaType = mediaToUpload.mediaType
        // A single-part upload sends the precomputed MD5 as Content-MD5, which S3 checks against
        // the body. A multipart upload sends no digest.
        if (mediaSpec.isContentMd5Used()) {
            metadata.contentMD5 = mediaSpec.getMd5Base64()
            logError("Singlepart: $mediaFileId $mediaType, md5 ${metadata.contentMD5}, $fileSizeInMB")
        } else {
            logError("Multipart: $mediaFileId $mediaType, $fileSizeInMB")
        }

        if (existingUpload != null && existingUpload.bucket == bucket && existingUpload.key == key) {
            logError("Resuming reupload for $mediaFileId, ${mediaToUpload.mediaType}, $existingUpload")
            val state = existingUpload.state
            if (isActiveState(state)) {
                // A transfer already in progress is paused and then resumed, and the resume yields
                // the observer that receives this listener. Other unfinished states are resumed
                // directly.
                val newTransfer = if (existingUpload.state == TransferState.IN_PROGRESS) {
                    transferUtility.pause(existingUpload.id)
                    transferUtility.resume(existingUpload.id)
                } else {
                    transferUtility.resume(existingUpload.id)
                }

                // If resume returns null, control falls through and a new upload is created for
                // the same file.
                if (newTransfer != null) {
                    logError("Resuming reupload for $mediaFileId ${mediaToUpload.mediaType}")
                    newTransfer.setTransferListener(this)
                    callbackEmitter.setCancellable { newTransfer.cleanTransferListener() }
                    return
                }
            }
        }

        logError("Creating reupload for $mediaFileId ${mediaToUpload.mediaType}, $bucket, $key")
        val newUpload = transferUtility.upload(bucket, key, file, metadata)
        newUpload.setTransferListener(this)
        callbackEmitter.setCancellable { newUpload.cleanTransferListener() }
    }

    /**
     * Only these five states count as unfinished and resumable. COMPLETED, FAILED, CANCELED and
     * any other state do not.
     */
    private fun isActiveState(state: TransferState): Boolean =
        state == TransferState.WAITING ||
            state == TransferState.IN_PROGRESS ||
            state == TransferState.PAUSED ||
            state == TransferState.RESUMED_WAITING ||
            state == TransferState.WAITING_FOR_NETWORK

    /**
     * Returns the first unfinished upload whose bucket and key both match, or null.
     */
    private fun findExistingUpload(bucket: String, key: String): TransferObserver? =
        transferUtility
            .getTransfersWithTypeAndStates(TransferType.UPLOAD, TransferState.entries.filter { isActiveState(it) }.toTypedArray())
            .firstOrNull { it.bucket == bucket && it.key == key }

    /**
     * Also checks the worker's stop flag on each progress event and ends the run with failure once
     * the worker is stopped.
     */
    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
        logError("$mediaFileId ${mediaToUpload.mediaType} reupload progress update: " +
            "$bytesCurrent/$bytesTotal")
        transferId = id
        runOnScheduler(SchedulerProvider.background()) {
            if (isStopped) {
                callbackEmitter.onSuccess(Result.failure())
            }
        }
    }

    override fun onError(id: Int, ex: Exception?) {
        logError("Transfer utility error on reupload", ex)
        if (ex is AmazonS3Exception) {
            // Only a client-side 400 with error code InvalidDigest is reported and ends the run
            // with Result.failure(). Any other exception, including a null one, takes the path below.
            if (ex.errorType == AmazonServiceException.ErrorType.Client && ex.statusCode == HttpURLConnection.HTTP_BAD_REQUEST &&
                ex.errorCode == "InvalidDigest") {
                logError("Invalid digest error, fail reupload")
                // The event records the MD5 that was sent with the request, or "none" for a
                // multipart upload that sent no digest.
                val md5DigestB64 =
                    if (mediaSpec.isContentMd5Used()) {
                        mediaSpec.getMd5Base64()
                    } else {
                        "none"
                    }
                analytics.dispatchEvent(
                    AnalyticsEvents.sysFileS3ValidationErr,
                    mapOf(
                        AnalyticsTags.MEDIA_FILE_ID to mediaFileId,
                        AnalyticsTags.MEDIA_TYPE to mediaToUpload.mediaType,
                        "computed_sha1" to mediaSpec.getSha1(),
                        "computed_etag" to mediaSpec.getEtag(),
                        "is_single_part_upload" to mediaSpec.isContentMd5Used(),
                        "computed_content_md5" to md5DigestB64,
                        "is_legacy_migrated" to mediaToUpload.isLegacyMigrated,
                        "file_size" to mediaToUpload.localFileSize,
                        AnalyticsTags.REUPLOAD to true,
                    ),
                )
                callbackEmitter.onSuccess(Result.failure())
                return
            }
        }
        logError("Other transfer utility error, retry reupload")
        callbackEmitter.onSuccess(Result.retry())
    }

    /**
     * A stopped worker fails on any state change before the state is examined.
     */
    override fun onStateChanged(id: Int, state: TransferState?) {
        logError("$mediaFileId ${mediaToUpload.mediaType} reupload state changed: $state")
        if (isStopped) {
            callbackEmitter.onSuccess(Result.failure())
            return
        }
        when (state) {
            // Finalizing makes a blocking backend call, so it runs on the background scheduler
            // rather than inside the callback.
            TransferState.COMPLETED -> runOnScheduler(SchedulerProvider.background()) { finishTransferCompletion(state) }
            TransferState.FAILED, TransferState.CANCELED ->
                runOnScheduler(SchedulerProvider.background()) { callbackEmitter.onSuccess(Result.failure()) }
            // Waiting for network ends this run with retry for WorkManager to reschedule. That
            // state counts as unfinished, so a later run can find and resume the transfer.
            TransferState.WAITING_FOR_NETWORK ->
                runOnScheduler(SchedulerProvider.background()) { callbackEmitter.onSuccess(Result.retry()) }
            else -> {
                // Ignore other states
            }
        }
    }

    /**
     * Repeats the metadata check after the transfer so the server can confirm the uploaded object.
     * A 201 succeeds or moves on to verification, a 409 is logged as a validation mismatch, and a
     * 412 is the only code here that completes with Result.retry().
     */
    @WorkerThread
    private fun finalizeUpload() {
        val response = checkFileExists(mediaFileId, mediaToUpload) ?: return
        val code = response.code()
        when (code) {
            201 -> {
                logError("File creation $mediaFileId ${mediaToUpload.mediaType} reupload finalized")
                if (shouldVerifyFile) {
                    finishWithProvider(BackupProvider.BACKBLAZE)
                } else {
                    callbackEmitter.onSuccess(Result.success())
                }
            }
            // Unlike the 409 before the upload, this 409 fails the run for every media type,
            // original or not.
            409 -> {
                val errorBody = response.errorBody()?.string()
                val responseErrorJson = errorBody ?: "{}"
                val validationError = gson.fromJson(responseErrorJson, ValidationErrorResponse::class.java)
                logValidationError(mediaFileId, mediaToUpload, validationError,
                    "validation error when finalizing reupload file")
                logError("File creation $mediaFileId ${mediaToUpload.mediaType} reupload unexpected error, $code $errorBody")
                callbackEmitter.onSuccess(Result.failure())
            }
            412 -> {
                val errorBody = response.errorBody()?.string()
                logError("File creation $mediaFileId ${mediaToUpload.mediaType} reupload finalize error, $code $errorBody")
                callbackEmitter.onSuccess(Result.retry())
            }
            else -> {
                val errorBody = response.errorBody()?.string()
                logError("File creation $mediaFileId ${mediaToUpload.mediaType} reupload unexpected error, $code $errorBody")
                callbackEmitter.onSuccess(Result.failure())
            }
        }
    }

    private fun logError(message: String, error: Throwable? = null) {
        ErrorLogger.tag("MediaSyncManager").error(error, message)
    }

    /**
     * A paused transfer stays in an unfinished state, so a later run can resume it by bucket and
     * key. If the worker stops before mediaFileId or mediaToUpload is set, the lateinit read in
     * the log line throws, and the pause is skipped too.
     */
    override fun onStopped() {
        // Failures while pausing the transfer are ignored.
        runCatching {
            logError("Stopping reupload for $mediaFileId, ${mediaToUpload.mediaType}, ID: $transferId")
            transferId?.let { transferUtility.pause(it) }
        }
    }

    /**
     * Runs on the background scheduler after COMPLETED and hands off to finalizeUpload.
     */
    private fun finishTransferCompletion(state: TransferState?) {
        logError("File reupload for $mediaFileId ${mediaToUpload.mediaType} $state")
        finalizeUpload()
    }

    /**
     * Asks the backend to verify every input media type and, on success, records the given
     * provider for the media id. A call that throws leads to retry; a stopped worker or an account
     * that cannot sync fails the run; otherwise the status code decides.
     */
    private fun finishWithProvider(storageProvider: BackupProvider) {
        // The run fails here, rather than succeeding, when verification is off or the type list is
        // empty.
        if (!shouldVerifyFile || mediaTypesToVerify.isEmpty()) {
            callbackEmitter.onSuccess(Result.failure())
            return
        }
        logError("Verifying reuploaded file for $mediaFileId")
        val verifyTypes = mediaTypesToVerify.map { it.toString() }
        val verifyResult =
            runCatching { reuploadApi.verifyTypes(mediaFileId, verifyTypes).execute() }.getOrNull() ?: run {
                callbackEmitter.onSuccess(Result.retry())
                return
            }
        // This runs after the verify call. A stopped worker or an account that may not sync fails
        // the run and skips recording the provider, even when the status is 200.
        val canSync = AccountPolicy.canSyncAll(account)
        if (isStopped || !canSync) {
            logError("Terminating reupload for $mediaFileId isStopped = $isStopped, sync = $canSync")
            callbackEmitter.onSuccess(Result.failure())
            return
        }
        val result =
            when (verifyResult.code()) {
                200 -> {
                    uploadStateStore.updateStorageProvider(mediaFileId, storageProvider)
                    Result.success()
                }
                400 -> {
                    Result.failure()
                }
                // 412 lists the types still missing. Example: if the body names only non-original
                // types, the provider is still recorded and the run succeeds; if it names any
                // original, the run fails.
                412 -> {
                    val errorBody = verifyResult.errorBody()
                    // An unparseable or empty body counts as every verified type missing, so any
                    // original among the input types fails the run.
                    val missingTypes =
                        (runCatching { gson.fromJson<List<MissingType>?>(errorBody?.string() ?: "[]", MissingTypeListToken().getType()) }
                            .getOrNull() ?: emptyList())
                            .map { it.missingType }
                            .ifEmpty { mediaTypesToVerify }
                    if (missingTypes.any { it.isOriginalType() }) {
                        Result.failure()
                    } else {
                        uploadStateStore.updateStorageProvider(mediaFileId, storageProvider)
                        Result.success()
                    }
                }
                else -> Result.failure()
            }
        callbackEmitter.onSuccess(result)
    }
}
