/*
 * Fetches one media file and reports the outcome as a WorkManager `Result`. It skips the fetch if
 * the stored file already verifies. Otherwise it resumes a partial cached copy by requesting bytes
 * from its current length and appends them to the cache. It then copies the cache to the final
 * location while hashing, and checks the hash and size. The listener's progress callback can end
 * an attempt early with a retry, and the whole download runs while holding the caller's
 * `ReentrantLock`.
 */
package unnamed

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.work.ListenableWorker.Result
import com.galtetor.app.App
import com.galtetor.core.utilities.FileUtils
import java.util.concurrent.locks.ReentrantLock
import okio.appendingSink
import okio.buffer
import okio.sink

class MediaDownloader(
    private val context: Context,
    private val mediaFileId: String,
    private val mediaType: MediaType,
    private val expectedSize: Long,
    private val expectedHash: String,
    private val legacyMigrated: Boolean,
    private val fileSyncApi: FileServiceClient,
    private val mediaRepository: MediaRepository,
    private val downloadListener: DownloadListener,
    private val spaceSaver: SpaceSaverManager
) {

    /**
     * Event parameters record both expected and actual hash and size, so a mismatch report shows
     * which one differed.
     */
    private fun buildEventParams(actualFileSize: Long, computedHash: String): Map<String, Any> {
        return mapOf(
            "file_id" to mediaFileId,
            "expected_hash" to expectedHash,
            "computed_hash" to computedHash,
            "record_file_size" to expectedSize,
            "actual_file_size" to actualFileSize
        )
    }

    @WorkerThread
    fun downloadWithLock(lock: ReentrantLock): Result {
        // `!!` turns a null from `runLocked` into a NullPointerException.
        return lock.runLocked({ performDownload() })!!
    }

    private fun performDownload(): Result {
        if (MediaFileStorage.verifyFile(
                context = context,
                mediaFileId = mediaFileId,
                mediaType = mediaType,
                expectedSize = expectedSize,
                expectedHash = expectedHash,
                isLegacyMigrated = legacyMigrated)
        ) {
            downloadListener.onAlreadyPresent(mediaFileId, mediaType)
            return Result.success()
        } else {
            Logger.ErrorLogger.log("Downloading file for $mediaFileId with type $mediaType")
            val cachedFile = MediaFileStorage.getCachedFile(context, mediaFileId, mediaType)
            FileUtils.ensureParentDir(cachedFile)
            // Example: with `expectedSize` 1000, a 400-byte cache resumes at offset 400, while a
            // 1000-byte cache is deleted and the fetch restarts at 0.
            var length = cachedFile.length()
            // A partial file that is not smaller than expected is dropped, start from the beginning.
            if (length >= expectedSize) {
                cachedFile.delete()
                length = 0L
            }
            val currentLength = length
            // A true return from `onProgress` ends the attempt with a retry. Only original-type
            // media report progress.
            if (mediaType.isOriginalType()
                && downloadListener.onProgress(mediaFileId, mediaType, currentLength, expectedSize)) {
                return Result.retry()
            }
            Logger.ErrorLogger.log("Resuming download from size $currentLength")
            // Any exception while building or executing the call becomes null, which the next
            // branch turns into a retry.
            val response = kotlin.runCatching {
                fileSyncApi.getMediaFrom(mediaFileId, mediaType.toString(), currentLength).execute()
            }.getOrNull()
            // No response, kick back for a retry.
            return if (response == null) {
                Result.retry()
            } else if (!response.isSuccessful) {
                Logger.ErrorLogger.log("Missing remote resource for $mediaFileId with type $mediaType")
                // An unsuccessful HTTP response is treated as permanent and not retried.
                Result.failure()
            } else kotlin.runCatching {
                // A missing body counts as 0 bytes. Example: resuming at 400 with 600 bytes
                // remaining gives `totalSize` 1000.
                val contentLength = response.body()?.contentLength() ?: 0L
                val totalSize = currentLength + contentLength
                Logger.ErrorLogger.log("Streaming download with total size $totalSize, remaining $contentLength")
                response.body()?.source()?.use { source ->
                    cachedFile.appendingSink().use { fileSink ->
                        fileSink.buffer().use { sink ->
                            var bytesCopied = currentLength
                            while (!source.exhausted()) {
                                // Each read moves at most `BUFFER_SIZE` bytes. Because
                                // `bytesCopied` starts at the resume offset, progress reports
                                // absolute positions.
                                bytesCopied += source.read(sink.buffer, BUFFER_SIZE)
                                // Flushing after every chunk puts the received bytes into
                                // `cachedFile`, so a later attempt resumes from its length.
                                fileSink.flush()
                                sink.flush()
                                if (mediaType.isOriginalType()
                                    && downloadListener.onProgress(mediaFileId, mediaType, bytesCopied, expectedSize)) {
                                    fileSink.flush()
                                    sink.flush()
                                    // The partial cache is left in place for the next attempt to
                                    // resume from.
                                    return Result.retry()
                                }
                            }
                            fileSink.flush()
                            sink.flush()
                        }
                    }
                }
                Logger.ErrorLogger.log("Copying file to final destination")
                val mediaFile = MediaFileStorage.getMediaFile(context, mediaFileId, mediaType)
                FileUtils.ensureParentDir(mediaFile)
                // Writes the cache into the final file and returns its hash, which is compared
                // ignoring case.
                val finalHash = MediaFileStorage.copyAndHash(cachedFile, mediaFile.sink())
                val hashMismatch = !expectedHash.equals(finalHash, ignoreCase = true)
                val actualFileSize = mediaFile.length()
                // Hash mismatch: delete both files, then retry on a size mismatch or mark as a failure.
                if ((!legacyMigrated && hashMismatch)) {
                    cachedFile.delete()
                    mediaFile.delete()
                    Logger.ErrorLogger.log("File hash mismatch! expected: $expectedHash, computed: $finalHash")
                    App.appConfig.track(AnalyticsEvent2.sysFileHashMismatch, buildEventParams(actualFileSize, finalHash))
                    // Both files are already deleted, so a retry starts from offset 0. Example:
                    // expected 1000 but got 980 gives a retry, while a correct size with a wrong
                    // hash gives a failure.
                    if (actualFileSize != expectedSize) {
                        Result.retry()
                    } else {
                        Result.failure()
                    }
                } else {
                    // For legacy files, a matching hash with a different size updates the stored
                    // size instead of failing.
                    if (legacyMigrated && !hashMismatch && (expectedSize != actualFileSize)) {
                        // Update the stored media record with the verified size.
                        mediaRepository.updateMediaSize(mediaFileId, mediaType, expectedHash, actualFileSize)
                    }
                    // Drop the pending media entry and the temporary download.
                    spaceSaver.removeMediaFile(mediaFileId).subscribe()
                    // The cache is removed only after a successful copy.
                    cachedFile.delete()
                    Logger.ErrorLogger.log("Downloaded file for $mediaFileId with type $mediaType")
                    Result.success()
                }
            }.getOrElse {
                // Any exception during streaming, copying or hashing becomes a retry. No files are
                // deleted on this path.
                Result.retry()
            }
        }
    }

    companion object {
        /**
         * 1 MiB, the upper bound on bytes pulled per read.
         */
        private const val BUFFER_SIZE = 1_048_576L
    }

}
