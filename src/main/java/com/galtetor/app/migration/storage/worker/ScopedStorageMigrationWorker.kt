/*
 * Copies each media blob referenced by the primary, secondary and shared manifests out of its old
 * mipmap folder into the per-file folder given by MediaFileCache, then removes the old copies and
 * reports progress and errors. doWork checks the migration state, walks the manifests in a fixed
 * order and calls migrateManifest. migrateManifest collects hash counts and album records and
 * hands each record to migrateFile. migrateFile copies the original, preview and thumbnail of
 * every blob with hashed, retried copies, then asks canDeleteBlobs whether the old folder can go.
 * The shared repository holds state, counters and elapsed time across runs, which onStopped
 * updates so a retried run can resume; isStopped is checked before each manifest, record and blob,
 * so a stop takes effect between blobs.
 */
package com.galtetor.app.migration.storage.worker

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.WorkerParameters
import com.getkeepsafe.core.android.api.ApiException
import com.galtetor.app.App
import com.galtetor.app.migration.storage.CopyHashMismatchException
import com.galtetor.app.migration.storage.InvalidMediaFileId
import com.galtetor.app.migration.storage.MipmapCopyHashMismatchException
import com.galtetor.app.migration.storage.NotEnoughStorageException
import com.galtetor.app.migration.storage.RecordHashMismatchException
import com.galtetor.app.migration.storage.ScopedStorageMigrationException
import com.galtetor.core.utilities.FileUtils
import okio.HashingSink
import okio.HashingSource
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.IOException
import unnamed.AlbumRecord
import unnamed.AnalyticsEvents
import unnamed.FileKind
import unnamed.ManifestId
import unnamed.MediaFileCache
import unnamed.MediaManifest
import unnamed.MediaRecord
import unnamed.MediaType
import unnamed.NoOpRecordListener
import unnamed.SignupStatus
import unnamed.StorageErrorCode
import unnamed.StorageManifest
import unnamed.StreamFactory
import unnamed.blobRecords
import unnamed.buildLookupKey
import unnamed.firstBlobRecord
import unnamed.getOwnerLabel
import unnamed.toPreviewKind

class ScopedStorageMigrationWorker(context: Context, workerParams: WorkerParameters) : BaseScopedStorageWorker(context, workerParams) {

    companion object

    /**
     * Wall-clock start of the current doWork run. It stays 0 until doWork sets it, and onStopped
     * subtracts it to add this run's time to repository.previousElapsedTimeMs.
     */
    private var startTimeMillis = 0L

    private val manifestStore by lazy { App.session.mediaManifests }

    private val hashKey by lazy { App.key }

    /**
     * Computed once, on first use, so the totals used for percentages and remaining-file counts
     * stay fixed for the life of this worker even as files are migrated.
     */
    private val totals by lazy {
        repository.computeStorageStats()
    }

    /**
     * Lets the copy steps skip source files that are missing, are directories or cannot be read,
     * instead of letting the copy fail.
     */
    private fun isReadableFile(file: File): Boolean {
        return file.exists() && file.isFile && file.canRead()
    }

    /**
     * Blocks the calling thread with blockingGet until all of the manifest's records are
     * collected, then migrates the album records one by one.
     */
    @SuppressLint("CheckResult")
    fun migrateManifest(mediaManifest: MediaManifest) {
        if (isStopped) {
            logMessage("Migration is paused. Pausing migration for manifest, ${mediaManifest.manifestId}")
            return
        }

        // Counts how many MediaRecords share each non-blank hash, for example {h1=2, h2=1} when
        // two blobs hold the same content; canDeleteBlobs treats a count above 1 as content shared
        // between files.
        val blobHashFrequency = mediaManifest.recordsObservable
            .ofType(MediaRecord::class.java)
            .filter { it.hash.isNotBlank() }
            .toList()
            .blockingGet()
            .groupingBy(MediaRecord::hash)
            .eachCount()

        // Collected once and passed to every migrateFile call, so canDeleteBlobs can search the
        // same list for other records holding the same blob hash.
        val records = mediaManifest.recordsObservable
            .ofType(AlbumRecord::class.java)
            .toList()
            .blockingGet()

        logMessage("Migrating ${records.size} for ${mediaManifest.manifestId}")
        records.forEach {
            migrateFile(mediaManifest.manifestId, it, blobHashFrequency, records)
        }
    }

    /**
     * Each blob is handled in its own try block, so a failure is logged and the loop moves on to
     * the next blob; exceptions are never rethrown to migrateManifest.
     */
    private fun migrateFile(
        manifestId: String,
        fileRecord: AlbumRecord,
        blobHashFrequency: Map<String, Int>,
        fileRecords: List<AlbumRecord>
    ) {
        if (isStopped) {
            return
        }

        logMessage("Migrating file ${fileRecord.id} to internal storage")
        // A stop request does not break this loop; each remaining blob only logs the pause
        // message.
        fileRecord.blobRecords.forEach { blobRecord ->
            if (isStopped) {
                logMessage("Migration is paused, stopping migration for ${fileRecord.id}")
            } else try {
                // Holds the record's monitor for the whole blob migration. The return@synchronized
                // exits below leave only this blob's block, skipping the success log and byte
                // count for it.
                synchronized(fileRecord) {
                    // A null or blank lookup key throws InvalidMediaFileId, which the outer catch
                    // logs as this blob's error.
                    val mediaFileId = buildLookupKey(fileRecord)
                    if (mediaFileId.isNullOrBlank()) {
                        throw InvalidMediaFileId(fileRecord.id, getOwnerLabel(fileRecord), fileRecord.owner)
                    }

                    // Only blobs whose state is a StorageManifest get a mipmap; any other state,
                    // or an exception from getOrCreateMipmap, yields null and skips the blob.
                    val mipmap = runCatching {
                        blobRecord.takeIf { it.state is StorageManifest }?.getOrCreateMipmap()
                    }.getOrNull()

                    if (mipmap == null) {
                        logMessage("File ${fileRecord.id}-${blobRecord.id} has been detached from the manifest, isNoOpManifest = ${blobRecord.state is NoOpRecordListener}")
                        return@synchronized
                    }

                    val previousBlobRecordDirectory = mipmap.rootDirectory
                    // The new location is keyed by the lookup key built from the record, not by
                    // the blob id.
                    val newMediaDirectory = MediaFileCache.getFilesIdDir(applicationContext, mediaFileId)

                    // An old folder that is gone while the new one exists means an earlier run
                    // finished this blob, so it is skipped without copying again.
                    if (!previousBlobRecordDirectory.exists() && newMediaDirectory.exists()) {
                        logMessage("File for ${blobRecord.id} has been migrated to internal storage")
                        return@synchronized
                    }

                    // Requires 30% headroom over the blob size: a 1,000,000-byte blob needs at
                    // least 1,300,000 free bytes, or NotEnoughStorageException is thrown and then
                    // only logged by the outer catch.
                    val availableSpace = FileUtils.getDataAvailableBytes()
                    val requiredSpace = 1.3 * blobRecord.size
                    if (availableSpace < requiredSpace) {
                        logMessage("Not enough space to migrate blob: ${blobRecord.id}, size = ${blobRecord.size}, free = $availableSpace, required = $requiredSpace")
                        throw NotEnoughStorageException(blobRecord.size, availableSpace)
                    } else {
                        // The blob is reported as processed before any file is copied, so the
                        // repository is told about it even if a copy below fails.
                        repository.reportBlobProcessed(workerTag, manifestId, blobRecord)
                    }

                    // Set to the folder of each source file copied below, so it ends up as the
                    // folder of the last one copied; that folder is what gets deleted later.
                    var parentDirectory: File? = null
                    // The original step is the only one whose failure stops the blob: getOrThrow
                    // rethrows after reportMigrationError, so preview, thumbnail and deletion are
                    // skipped.
                    runCatching {
                        val mediaType = FileKind.ORIGINAL
                        // A missing or unreadable original makes the block return null without
                        // error, and migration goes on with the preview and thumbnail.
                        val originalFile =
                            mipmap.getFileLocation(mediaType)?.takeIf(::isReadableFile)
                                ?: return@runCatching null

                        parentDirectory = originalFile.parentFile
                        // The destination type comes from toPreviewKind(blobRecord), the same type
                        // canDeleteBlobs checks for other records when this blob's original still
                        // exists.
                        val destinationFile =
                            MediaFileCache.getMediaFile(applicationContext, mediaFileId, toPreviewKind(blobRecord))
                        // copyAndVerifyLogged can return unequal hashes after its last attempt;
                        // that case is turned into CopyHashMismatchException here.
                        val (inputHash, outputHash) = copyAndVerifyLogged(originalFile, destinationFile)
                        if (inputHash != outputHash) {
                            throw CopyHashMismatchException(
                                fileRecord.id,
                                blobRecord.id,
                                inputHash,
                                outputHash,
                                blobRecord.hash,
                                originalFile.length(),
                                destinationFile.length(),
                                blobRecord.size
                            )
                        }

                        // The copy matched itself but not the hash stored on the record; this is
                        // reported to analytics only, and migration of the blob goes on.
                        if (outputHash != blobRecord.hash) {
                            val hashMismatchException = RecordHashMismatchException(
                                fileRecord.id,
                                blobRecord.id,
                                inputHash,
                                outputHash,
                                blobRecord.hash,
                                originalFile.length(),
                                destinationFile.length(),
                                blobRecord.size
                            )

                            manager.dispatchEvent(
                                AnalyticsEvents.migrationScopedBlobError,
                                progressParams() + mapOf(
                                    "reason" to hashMismatchException.reason,
                                    "reason code" to hashMismatchException.reason.code,
                                    "manifest id" to manifestId,
                                    "blob id" to blobRecord.id,
                                    "file id" to (blobRecord.fileRecord?.id ?: ""),
                                    "size" to blobRecord.size,
                                    "raw message" to hashMismatchException.message
                                )
                            )
                        }

                        // The old original is removed through the mipmap only after the copy has
                        // been checked, then the step is recorded for this media type.
                        mipmap.remove2(mediaType)
                        repository.reportWorkerStart(workerTag, manifestId, blobRecord, mediaType)
                        originalFile
                    }.onFailure {
                        // ORIGINAL failures also send the scoped blob error event through
                        // reportMigrationError.
                        reportMigrationError(manifestId, blobRecord, FileKind.ORIGINAL, it)
                    }.getOrThrow()

                    // Preview and thumbnail failures are reported through reportMigrationError but
                    // swallowed by fold, so they never stop this blob's migration or deletion.
                    runCatching {
                        val mediaType = FileKind.PREVIEW
                        val previewFile = MediaFileCache.getMediaFile(applicationContext, mediaFileId, MediaType.PREVIEW)
                        var previewFileLocation = mipmap.getFileLocation(mediaType)
                        if (previewFileLocation != null) {
                            // A preview path known to the mipmap but not readable is treated like
                            // a missing one, and nothing is copied or removed.
                            if (!isReadableFile(previewFileLocation)) {
                                previewFileLocation = null
                            }
                            previewFileLocation?.let {
                                parentDirectory = it.parentFile
                                // copyAndVerify throws unless a copy verifies within three
                                // attempts, so remove2 runs only after a verified copy.
                                copyAndVerify(fileRecord.id, mediaType, it, previewFile)
                                mipmap.remove2(mediaType)
                                repository.reportWorkerStart(workerTag, manifestId, blobRecord, mediaType)
                            }
                        }

                        previewFileLocation
                    }.fold(
                        onSuccess = { },
                        onFailure = { reportMigrationError(manifestId, blobRecord, FileKind.PREVIEW, it) }
                    )

                    // Same steps as the preview block, for the thumbnail media type.
                    runCatching {
                        val mediaType = FileKind.THUMBNAIL
                        val thumbnailFile = MediaFileCache.getMediaFile(applicationContext, mediaFileId, MediaType.THUMBNAIL)
                        var thumbnailFileLocation = mipmap.getFileLocation(mediaType)
                        if (thumbnailFileLocation != null) {
                            if (!isReadableFile(thumbnailFileLocation)) {
                                thumbnailFileLocation = null
                            }
                            thumbnailFileLocation?.let {
                                parentDirectory = it.parentFile
                                copyAndVerify(fileRecord.id, mediaType, it, thumbnailFile)
                                mipmap.remove2(mediaType)
                                repository.reportWorkerStart(workerTag, manifestId, blobRecord, mediaType)
                            }
                        }

                        thumbnailFileLocation
                    }.fold(
                        onSuccess = { },
                        onFailure = { reportMigrationError(manifestId, blobRecord, FileKind.THUMBNAIL, it) }
                    )

                    // Deletion is allowed unless another record shares this blob's content and
                    // that record's new files are not yet in place.
                    val deleteBlobs = canDeleteBlobs(fileRecord, blobRecord, blobHashFrequency, fileRecords)
                    if (deleteBlobs) {
                        logMessage("Deleting blobs for ${fileRecord.id} in ${parentDirectory?.absolutePath}")
                        // Deletes the folder of the last copied file, then its parent if that is
                        // left empty, trying up to three times when the delete fails with
                        // IOException.
                        runCatching {
                            // Retries only on the exact exception classes listed here
                            val retryOn: Set<Class<out Throwable>> = setOf(IOException::class.java)
                            var lastError: Throwable = IllegalStateException("Retry function did not complete with result")
                            repeat(3) {
                                try {
                                    val directory = parentDirectory
                                    // A null parentDirectory means no file was copied, so no
                                    // folder is deleted and the attempt still ends as a success.
                                    if (directory != null && !directory.deleteRecursively()) {
                                        throw IOException("Unable to delete $parentDirectory")
                                    }
                                    val blobsDirectory = parentDirectory?.parentFile
                                    if (blobsDirectory != null) {
                                        val files = blobsDirectory.listFiles()
                                        if (files != null && files.isEmpty()) {
                                            blobsDirectory.delete()
                                        }
                                    }
                                    // Leaves runCatching, not migrateFile, because repeat is
                                    // inline and the label names the runCatching lambda.
                                    return@runCatching
                                } catch (e: Throwable) {
                                    lastError = e
                                    if (!retryOn.contains(e.javaClass) || (e is ApiException && !e.isServerError)) {
                                        throw e
                                    }
                                }
                            }
                            // Reached only after three IOException failures; the failure is then
                            // only logged.
                            throw lastError
                        }.fold(
                            onSuccess = { logMessage("Deleted blobs for ${fileRecord.id} in ${parentDirectory?.absolutePath}") },
                            onFailure = { logMessage("Unable to delete blobs for ${fileRecord.id} in ${parentDirectory?.absolutePath}") }
                        )
                    } else {
                        // Also reached when canDeleteBlobs returned false because the worker was
                        // stopped.
                        logMessage("Multiple blob references for ${fileRecord.id}")
                    }

                    logMessage("Successfully migrated file ${blobRecord.id}")
                    // Bytes are credited with the record's size, not with the length of the copied
                    // files.
                    repository.reportBytesMigrated(workerTag, manifestId, blobRecord, blobRecord.size)
                    reportProgress()
                }
            } catch (e: Exception) {
                // Errors raised before the copy steps, such as InvalidMediaFileId or
                // NotEnoughStorageException, end here as a log line only; copy-step errors were
                // already passed to reportMigrationError.
                val reason = when (e) {
                    is ScopedStorageMigrationException -> e.reason
                    is IOException -> StorageErrorCode.FILE_ACCESS_ERROR
                    else -> StorageErrorCode.UNKNOWN_ERROR
                }
                logMessage("Error migrating blob ${blobRecord.id}, $reason")
            }
        }
    }

    /**
     * Returns true when the blob's hash is counted at most once. For shared content it returns
     * true only when every other record holding the same hash, with a mipmap and a lookup key,
     * already has its new files. If this blob's original still exists, each such record needs the
     * toPreviewKind file; if it is missing, each needs both thumbnail and preview.
     */
    private fun canDeleteBlobs(
        fileRecord: AlbumRecord,
        blobRecord: MediaRecord,
        blobHashFrequency: Map<String, Int>,
        fileRecords: List<AlbumRecord>
    ): Boolean {
        if (isStopped) {
            return false
        }

        // Example: with {h=2} and another record B also holding h, B is checked below; with {h=1}
        // the content is not shared and deletion is allowed.
        if ((blobHashFrequency[blobRecord.hash] ?: 0) > 1) {
            val otherFilesWithSameFile = fileRecords.filter { otherFileRecord ->
                otherFileRecord.id != fileRecord.id && otherFileRecord.blobRecords.any { it.hash == blobRecord.hash }
            }.filter {
                // Records whose first blob has no mipmap are dropped here, so they do not block
                // deletion.
                runCatching {
                    it.firstBlobRecord.getOrCreateMipmap()
                }.getOrNull() != null
            }

            if (otherFilesWithSameFile.isEmpty()) {
                return true
            }

            // If this blob's mipmap or original location cannot be resolved, the folder is kept.
            val originalFile = runCatching { blobRecord.getOrCreateMipmap().getFileLocation(FileKind.ORIGINAL) }.getOrNull()
                ?: return false

            val originalMissing = !originalFile.exists() || !originalFile.isFile
            otherFilesWithSameFile.forEach { otherFileRecord ->
                val mediaFileId = buildLookupKey(otherFileRecord) ?: return@forEach
                val previewKindFileReady =
                    hasMediaFile(mediaFileId, toPreviewKind(blobRecord))
                val thumbnailFileReady =
                    hasMediaFile(mediaFileId, MediaType.THUMBNAIL)
                val previewFileReady =
                    hasMediaFile(mediaFileId, MediaType.PREVIEW)

                // For example, if the original is still present but another record lacks its
                // toPreviewKind file, the function returns false and the folder is kept.
                if (!originalMissing && !previewKindFileReady) {
                    return false
                } else if (originalMissing && (!thumbnailFileReady || !previewFileReady)) {
                    return false
                }
            }

            return true
        } else {
            return true
        }
    }

    /**
     * Every failure goes to the repository, but only ORIGINAL failures also produce an analytics
     * event.
     */
    private fun reportMigrationError(
        manifestId: String,
        blobRecord: MediaRecord,
        mediaResolution: FileKind,
        error: Throwable
    ) {
        repository.reportWorkerFailure(workerTag, manifestId, blobRecord, mediaResolution, error)
        if (mediaResolution == FileKind.ORIGINAL) {
            // ScopedStorageMigrationException subclasses carry their own reason; any other
            // IOException maps to FILE_ACCESS_ERROR and everything else to UNKNOWN_ERROR.
            val reason = when (error) {
                is ScopedStorageMigrationException -> error.reason
                is IOException -> StorageErrorCode.FILE_ACCESS_ERROR
                else -> StorageErrorCode.UNKNOWN_ERROR
            }
            manager.dispatchEvent(
                AnalyticsEvents.migrationScopedBlobError,
                progressParams() + mapOf(
                    "reason" to reason,
                    "reason code" to reason.code,
                    "manifest id" to manifestId,
                    "blob id" to blobRecord.id,
                    "file id" to (blobRecord.fileRecord?.id ?: ""),
                    "size" to blobRecord.size,
                    "raw message" to error.message
                )
            )
        }
    }

    /**
     * Stores the percentage and sends a progress event only when it reaches the next ten-point
     * step above the last stored value.
     */
    private fun reportProgress() {
        // For example, 45 migrated files out of 200 gives 45.0 / 200 * 100 = 22.5, truncated to
        // 22. The division is done in Double, so a zero file count does not throw.
        val currentProgress = (repository.migrationStats.fileSuccessCount.toDouble() / totals.filesCount * 100).toInt()
        // If migrationProgress is an integer, a stored 17 gives 17 / 10 * 10 + 10 = 20, so 22 is
        // stored and reported while 19 would not be.
        if (currentProgress >= (repository.migrationStats.migrationProgress / 10 * 10 + 10)) {
            repository.migrationStats.setMigrationProgress(currentProgress)
            manager.dispatchEvent(
                AnalyticsEvents.migrationScopedProgress,
                progressParams() + mapOf(
                    "total file sizes" to totals.filesSizeTotal,
                    "migrated bytes" to repository.migrationStats.migratedBytes,
                    "total file count" to totals.filesCount,
                    "migrated file count" to repository.migrationStats.fileSuccessCount,
                    "remaining file count" to (totals.filesCount - repository.migrationStats.fileSuccessCount),
                    "migrated blob count" to repository.migrationStats.blobSuccessCount,
                    "failed blob count" to repository.migrationStats.failedCount,
                    "progress" to currentProgress
                )
            )
        }
    }

    /**
     * Returns failure for the early setup states after resetting to NONE, retry when stopped, and
     * success otherwise, even when some blobs failed and the state becomes ERROR.
     */
    override fun doWork(): Result {
        return when (repository.getMigrationState()) {
            SignupStatus.NONE,
            SignupStatus.CONSENT,
            SignupStatus.SWITCHBOARD_CONSTRAINTS,
            SignupStatus.STORAGE_VALIDATION -> {
                logMessage("Incorrect state ${repository.getMigrationState()} for migration worker")
                repository.setMigrationState(SignupStatus.NONE)
                Result.failure()
            }
            else -> {
                logMessage("Starting migration worker with state ${repository.getMigrationState()}")

                // Elapsed time carries over between retries; only the first attempt starts it from
                // zero.
                if (runAttemptCount == 0) {
                    repository.previousElapsedTimeMs = 0
                }

                logMessage("Starting migration worker, run attempts = $runAttemptCount")
                manager.dispatchEvent(
                    AnalyticsEvents.migrationScopedRunning,
                    progressParams() + mapOf(
                        "run attempt count" to runAttemptCount
                    )
                )

                // Set before any manifest is read, so the repository shows MIGRATING for the whole
                // run; onStopped replaces it with PAUSED.
                repository.setMigrationState(SignupStatus.MIGRATING)
                startTimeMillis = System.currentTimeMillis()

                // Each manifest walked in this run is kept so its external backup copy can be
                // removed once the run ends with no failures.
                val processedManifests = mutableListOf<MediaManifest>()
                logMessage("Migrating primary manifest files")
                // Manifests are migrated one after another: PRIMARY, then FAKE, then each shared
                // one.
                val primaryManifest = manifestStore.getManifestAsync(ManifestId.PRIMARY).blockingGet()
                migrateManifest(primaryManifest)
                processedManifests += primaryManifest

                logMessage("Migrating secondary manifest files")
                val secondaryManifest = manifestStore.getManifestAsync(ManifestId.FAKE).blockingGet()
                migrateManifest(secondaryManifest)
                processedManifests += secondaryManifest

                // toList waits for observeSharedManifests to complete before any shared manifest
                // is migrated.
                val sharedManifestIds = manifestStore.observeSharedManifests().toList().blockingGet()
                logMessage("Migrating ${sharedManifestIds.size} shared vaults")
                sharedManifestIds.forEach {
                    logMessage("Migrating shared vault ${it.manifestId}")
                    migrateManifest(it)
                    processedManifests += it
                }

                // Example: a first run stopped after 60,000 ms, then a retry of 40,000 ms gives
                // 40,000 + 60,000 = 100,000 ms, logged as 100 seconds.
                val elapsedTime = System.currentTimeMillis() - startTimeMillis + repository.previousElapsedTimeMs
                // Checked after the walk because the loops above return quietly when stopped; the
                // next attempt skips blobs whose old folder is gone and whose new folder exists.
                if (isStopped) {
                    logMessage("Migration worker has been pause, will resume on system retry. Attempt = $runAttemptCount")
                    Result.retry()
                } else {
                    if (repository.migrationStats.failedCount == 0) {
                        logMessage("Scoped storage migration finished successfully after ${elapsedTime / 1000} seconds")
                        repository.setMigrationState(SignupStatus.COMPLETED)
                        logMessage("Deleting external backup media manifest files")
                        // runCatching stops at the first manifest whose removal throws and hides
                        // the error, so later manifests in the list keep their external copy.
                        runCatching {
                            processedManifests.forEach { it.removeExternalManifest() }
                        }
                        manager.dispatchEvent(
                            AnalyticsEvents.migrationScopedComplete,
                            progressParams() + mapOf(
                                "time elapsed" to elapsedTime
                            )
                        )
                    } else {
                        logMessage("Migration failed with ${repository.migrationStats.failedCount} files failed")
                        repository.setMigrationState(SignupStatus.ERROR)
                        manager.dispatchEvent(
                            AnalyticsEvents.migrationScopedError,
                            progressParams() + mapOf(
                                "time elapsed" to elapsedTime
                            )
                        )
                    }

                    Result.success()
                }
            }
        }
    }

    /**
     * Adds this run's time to the stored total so the next attempt's elapsed figure continues from
     * it, and marks the state PAUSED.
     */
    override fun onStopped() {
        repository.previousElapsedTimeMs += System.currentTimeMillis() - startTimeMillis
        repository.setMigrationState(SignupStatus.PAUSED)
        val remainingFilesCount = (totals.filesCount - repository.migrationStats.fileSuccessCount)
        manager.dispatchEvent(
            AnalyticsEvents.migrationScopedPaused,
            progressParams() + mapOf(
                "remaining file count" to remainingFilesCount,
                "migrated file count" to repository.migrationStats.fileSuccessCount,
                "failed file count" to repository.migrationStats.failedCount,
                "time elapsed" to repository.previousElapsedTimeMs
            )
        )
        logMessage("Migration worker paused, run attempt = $runAttemptCount")
    }

    /**
     * Streams the source through a SHA-1 hashing source into a SHA-1 hashing sink over the
     * destination file and returns both hashes as hex, input first.
     */
    private fun copyAndHash(source: File, destination: File): Pair<String, String> {
        // The input hash covers the bytes read from the stream returned by openFileStream, and the
        // output hash covers the bytes written to the destination. A difference therefore points
        // at the write side.
        return repository.openFileStream(source).use { inputStream ->
            inputStream.source().use { rawSource ->
                HashingSource.sha1(rawSource).use { hashingSource ->
                    hashingSource.buffer().use { inputSource ->
                        destination.sink().use { outputSink ->
                            HashingSink.sha1(outputSink).use { hashingSink ->
                                hashingSink.buffer().use { bufferedSink ->
                                    bufferedSink.writeAll(inputSource)
                                    // The flushes push buffered bytes through the hashing sink
                                    // into the file before the hashes are read, so the output hash
                                    // covers every byte written.
                                    bufferedSink.flush()
                                    hashingSink.flush()
                                    outputSink.flush()
                                    Pair(hashingSource.hash.hex(), hashingSink.hash.hex())
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes up to three attempts. A hash mismatch on attempts 0 and 1 becomes an IOException and
     * is retried; on attempt 2 the mismatched pair is returned, and migrateFile turns it into
     * CopyHashMismatchException.
     */
    private fun copyAndVerifyLogged(source: File, destination: File): Pair<String, String> {
        // Retries only on the exact exception classes listed here
        val retryOn: Set<Class<out Throwable>> = setOf(IOException::class.java)
        var lastError: Throwable = IllegalStateException("Retry function did not complete with result")
        for (attempt in 0 until 3) {
            try {
                FileUtils.ensureParentDir(destination)

                // Removes a leftover destination only while the source still exists, so an earlier
                // copy is kept if the source has gone.
                if (source.exists() && destination.exists()) {
                    destination.delete()
                }

                logMessage("Copying ${source.absolutePath} to ${destination.absolutePath} attempt = $attempt")
                val (inputHash, outputHash) = copyAndHash(source, destination)
                logMessage("Copied ${source.absolutePath} to ${destination.absolutePath}")
                if (inputHash != outputHash) {
                    val errorMessage = "Hash mismatch copying the original! attempt = $attempt; " +
                        "hashes input = $inputHash, output = $outputHash; " +
                        "length input = ${source.length()}, output = ${destination.length()}"
                    logMessage(errorMessage)
                    // Only throw an exception if we're retrying...
                    if (attempt < 2) {
                        throw IOException(errorMessage)
                    }
                }

                return Pair(inputHash, outputHash)
            } catch (e: Throwable) {
                lastError = e
                if (!retryOn.contains(e.javaClass) || (e is ApiException && !e.isServerError)) {
                    throw e
                }
            }
        }
        throw lastError
    }

    /**
     * Only hash mismatches are retried, up to three times, after which the last mismatch is
     * thrown; an IOException from the copy itself is rethrown at once.
     */
    private fun copyAndVerify(fileId: String, mediaResolution: FileKind, source: File, destination: File) {
        // Retries only on the exact exception classes listed here
        val retryOn: Set<Class<out Throwable>> = setOf(MipmapCopyHashMismatchException::class.java)
        var lastError: Throwable = IllegalStateException("Retry function did not complete with result")
        repeat(3) {
            try {
                FileUtils.ensureParentDir(destination)

                if (source.exists() && destination.exists()) {
                    destination.delete()
                }

                val (inputHash, outputHash) = copyAndHash(source, destination)
                if (inputHash != outputHash) {
                    throw MipmapCopyHashMismatchException(fileId, mediaResolution, inputHash, outputHash, source.length(), destination.length())
                }
                return
            } catch (e: Throwable) {
                lastError = e
                if (!retryOn.contains(e.javaClass) || (e is ApiException && !e.isServerError)) {
                    throw e
                }
            }
        }
        throw lastError
    }

    /**
     * Repository stats come first and the three worker values are added after, so on a shared key
     * the worker values win.
     */
    private fun progressParams(): Map<String, Any?> {
        return repository.buildMigrationStats() + mutableMapOf<String, Any?>(
            "total file count" to totals.filesCount,
            "total file size" to totals.filesSizeTotal,
            "run attempt count" to runAttemptCount
        )
    }

    /**
     * An empty file counts as not present, so a zero-byte copy never lets canDeleteBlobs remove
     * the old folder.
     */
    private fun hasMediaFile(mediaFileId: String, mediaType: MediaType): Boolean {
        val file = MediaFileCache.getMediaFile(applicationContext, mediaFileId, mediaType)
        return file.exists() && file.isFile && file.length() >= 1L
    }

}
