/*
 * Supplies Glide with an InputStream for one mipmap, served from a verified cached file, a
 * local-only file, a freshly generated file or a network download. Every instance shares three
 * in-memory key sets guarded by one lock: completed, local-only and in-flight. loadData tries the
 * fast set-based paths first, then claims the key as in-flight. It then either serves the local or
 * generated file or downloads to a temp file while SHA-1 hashing both ends, checks length and
 * hashes, copies to the final file and re-hashes. Glide runs loadData and cleanup on a worker
 * thread; cancel only raises a flag that the download checks at two points.
 */
package unnamed

import android.content.Context
import androidx.annotation.MainThread
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.galtetor.app.App
import com.galtetor.core.manifests.io.CorruptFileException
import com.galtetor.core.utilities.FileUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.security.NoSuchAlgorithmException
import okhttp3.ResponseBody
import okio.HashingSink
import okio.HashingSource
import okio.buffer
import okio.sink
import retrofit2.Call

/**
 * One instance handles one load; the fields below keep that load's resources so cleanup can
 * release them.
 */
class MipmapFetcher(private val context: Context, private val mipmap: Mipmap) : DataFetcher<InputStream> {

    /**
     * Written by cancel on the main thread and read on the worker thread, so volatile makes the
     * write visible; it is checked only before executing the call and before copying the body.
     */
    @Volatile
    private var cancelled = false
    /**
     * Read once at construction; fetchers whose mipmaps share a key share the same set entries.
     */
    private val key = mipmap.key
    private var stream: InputStream? = null
    private var call: Call<ResponseBody>? = null
    private var responseBody: ResponseBody? = null
    /**
     * Kept so cleanup deletes the temp download even after a success, leaving only the final file.
     */
    private var tempFile: File? = null
    /**
     * True only after this instance added the key at the in-flight check; the other removals of
     * the key do not reset it, so cleanup may remove an already absent key, which does nothing.
     */
    private var ownsInFlight = false

    override fun getDataClass() = InputStream::class.java

    @WorkerThread override fun cleanup() {
        // Wrapped so a failing close does not skip the remaining releases.
        runCatching { stream?.close() }
        tempFile?.delete()
        call?.cancel()
        responseBody?.close()
        // Releasing the in-flight mark this fetcher set lets a later load for the same key proceed
        // instead of being rejected as in-flight.
        synchronized(lock) { if (ownsInFlight) removeFromSet(inFlightFiles, key) }
        // Reset so a repeated cleanup cannot drop a mark another fetcher has since added for the
        // same key.
        ownsInFlight = false
    }

    @WorkerThread override fun getDataSource(): DataSource {

        // A key already known complete or local-only is answered LOCAL without touching the disk,
        // and any in-flight mark for it is dropped.
        synchronized(lock) {
            if (completedFiles.contains(key) || localOnlyFiles.contains(key)) {
                removeFromSet(inFlightFiles, key)
                return DataSource.LOCAL
            }
        }

        // A successful verification is recorded so later calls and loadData take the completed
        // fast path; a mipmap that is not backed up is reported LOCAL because loadData never
        // downloads it.
        return if (MediaFileCache.verifyFile(context, mipmap.mediaFileId, mipmap.mipmapMediaType, mipmap.mediaSize, mipmap.mediaHash, mipmap.isLegacyMigrated)) {
            synchronized(lock) {
                addToSet(completedFiles, key)
                removeFromSet(inFlightFiles, key)
            }
            DataSource.LOCAL
        } else if (mipmap.isBackedUp) {
            DataSource.REMOTE
        } else {
            DataSource.LOCAL
        }
    }

    /**
     * The running network call is not interrupted here; cleanup cancels it.
     */
    @MainThread override fun cancel() {
        cancelled = true
    }

    private fun addToSet(set: MutableSet<String>, element: String) {
        // MutableSet.add already ignores duplicates, so the check changes nothing; every caller
        // holds the lock.
        if (!set.contains(element)) set.add(element)
    }

    private fun removeFromSet(set: MutableSet<String>, element: String) {
        if (set.contains(element)) set.remove(element)
    }

    @WorkerThread override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        // Two separate snapshots; if the file a set points to cannot be opened, the key is removed
        // from that set and the load falls through to the full path below.
        val isCompleted = synchronized(lock) { completedFiles.contains(key) }
        val isContentUri = synchronized(lock) { localOnlyFiles.contains(key) }
        // Example: a completed key whose final file was deleted makes inputStream throw,
        // runCatching yields null, and the key leaves completedFiles.
        if (isCompleted) {
            val file = MediaFileCache.getMediaFile(context, mipmap.mediaFileId, mipmap.mipmapMediaType)
            stream = runCatching { file.inputStream() }.getOrNull()
            if (stream != null) {
                callback.onDataReady(stream)
                return
            } else {
                synchronized(lock) {
                    removeFromSet(completedFiles, key)
                }
            }
        } else if (isContentUri) {
            val file = MediaFileCache.getAltFile(context, mipmap.mediaFileId, mipmap.mipmapMediaType)
            stream = runCatching { file.inputStream() }.getOrNull()
            if (stream != null) {
                callback.onDataReady(stream)
                return
            } else {
                synchronized(lock) {
                    removeFromSet(localOnlyFiles, key)
                }
            }
        }

        synchronized(lock) {
            // A second load of a key already in progress fails at once instead of waiting, which
            // is why cleanup must release the mark this fetcher sets.
            if (inFlightFiles.contains(key)) {
                Logger.logError("Request of ${mipmap.mipmapMediaType} for ${mipmap.mediaFileId} in-flight")
                callback.onLoadFailed(IllegalStateException("${mipmap.mediaFileId} - ${mipmap.mipmapMediaType} in-flight"))
                return
            }
            addToSet(inFlightFiles, key)
            ownsInFlight = true
        }

        // The sets live only in memory, so a final file left by an earlier process is found here
        // and served without downloading.
        val file = MediaFileCache.getMediaFile(context, mipmap.mediaFileId, mipmap.mipmapMediaType)
        if (file.exists() && file.isFile) {
            synchronized(lock) {
                removeFromSet(inFlightFiles, key)
            }
            stream = file.inputStream()
            callback.onDataReady(stream)
            return
        }

        // Without a remote copy there is nothing to download: an existing mipmap is served from
        // the alt file, otherwise one is generated.
        if (!mipmap.isBackedUp) {
            if (MediaFileCache.hasMipmap(context, mipmap.mediaFileId, mipmap.mipmapMediaType)) {
                synchronized(lock) {
                    addToSet(localOnlyFiles, key)
                    removeFromSet(inFlightFiles, key)
                }
                stream = MediaFileCache.getAltFile(context, mipmap.mediaFileId, mipmap.mipmapMediaType).inputStream()
                callback.onDataReady(stream)
            } else {
                // blockingGet holds this worker thread until generation finishes; any error
                // becomes null through runCatching.
                val generatedStream = runCatching {
                    MipmapFileGenerator
                        .generateSingle(context, mipmap)
                        .map { it.inputStream() }
                        .blockingGet()
                }.getOrNull()
                if (generatedStream != null) {
                    synchronized(lock) {
                        addToSet(localOnlyFiles, key)
                        removeFromSet(inFlightFiles, key)
                    }
                    stream = generatedStream
                    callback.onDataReady(generatedStream)
                } else {
                    // The in-flight mark stays set here; ownsInFlight is still true, so cleanup
                    // removes it.
                    callback.onLoadFailed(IllegalStateException("Local only file mipmap regeneration failed"))
                }
            }
            return
        }

        // Write to a temporary location
        val currentTempFile = MediaFileCache.getCachedFile(context, mipmap.mediaFileId, mipmap.mipmapMediaType)
        // Stored so cleanup can delete the temp file even when an exception skips the deletes
        // below.
        tempFile = currentTempFile

        val type = mipmap.mipmapMediaType.toString()
        try {
            // Stale temp and final files are removed first, so the final file exists again only
            // after the verified copy.
            currentTempFile.delete()
            file.delete()
            FileUtils.ensureParentDir(currentTempFile)
            Logger.logError("Requesting $type for ${mipmap.mediaFileId}")
            // IMMEDIATE requests use the media file service client, all others the file service
            // client.
            call = if (priority == Priority.IMMEDIATE) {
                remoteFileProvider.getMedia(mipmap.mediaFileId, type)
            } else {
                localFileProvider.getMedia(mipmap.mediaFileId, type)
            }
            // The exception goes to the catch below, which deletes both files, clears the key's
            // marks and reports the failure.
            if (cancelled) throw IllegalStateException("Request of ${mipmap.mipmapMediaType} for ${mipmap.mediaFileId} cancelled")
            // execute is synchronous, blocking this worker thread until the response arrives.
            val response = call?.execute()
            Logger.logError("Receiving $type for ${mipmap.mediaFileId}")
            if (response != null && response.isSuccessful) {
                val body = response.body() ?: run {
                    val errorMessage = "Empty network response for ${mipmap.mediaFileId}-$type"
                    Logger.logError(errorMessage)
                    throw IOException(errorMessage)
                }
                responseBody = body
                Logger.logError("Saving $type for ${mipmap.mediaFileId} to cache")
                // Returns the SHA-1 hex of the bytes read from the network and of the bytes
                // written to the temp file; they are compared ignoring case.
                val (networkHash, cacheHash) = writeAndHash(body, currentTempFile)
                Logger.logError("Saved $type for ${mipmap.mediaFileId} to cache")

                // Ensure the download was successful and written to cache successfully
                if (!networkHash.equals(cacheHash, true)) {
                    val message = "Failed to write cache correctly. network: $networkHash cache: $cacheHash"
                    App.appConfig.track(AnalyticsEvents.sysFileHashMismatch, buildMetadata(currentTempFile.length(), cacheHash))
                    throw CorruptFileException(message)
                }

                // Cache has been written properly -- copy it to the final location
                Logger.logError("Copying $type for ${mipmap.mediaFileId} to final location")
                FileUtils.ensureParentDir(file)
                // The copy is hashed again so the final file is checked, not only the temp file.
                val rewriteHash = MediaFileCache.copyAndHash(currentTempFile, file.sink())

                // Run a consistency check on the resultant file depending on a legacy migrated att, or not
                if (mipmap.isLegacyMigrated) {
                    if (!networkHash.equals(rewriteHash, true)) {
                        val message = "Legacy file hash mismatch! network: $networkHash on-disk: $rewriteHash"
                        App.appConfig.track(AnalyticsEvents.sysFileHashMismatch, buildMetadata(file.length(), rewriteHash))
                        throw CorruptFileException(message)
                    }
                } else {
                    if (!mipmap.mediaHash.equals(rewriteHash, true)) {
                        val message = "Rewrite file hash mismatch! expected: ${mipmap.mediaHash}, computed: $rewriteHash"
                        App.appConfig.track(AnalyticsEvents.sysFileHashMismatch, buildMetadata(file.length(), rewriteHash))
                        throw CorruptFileException(message)
                    }
                }

                Logger.logError("Saved $type for ${mipmap.mediaFileId} to final location")
                // The key is marked complete only for a non-empty final file; otherwise the stream
                // is still served, but the next load downloads again.
                if (file.exists() && file.isFile && file.length() > 0) {
                    synchronized(lock) {
                        addToSet(completedFiles, key)
                        removeFromSet(inFlightFiles, key)
                    }
                }

                stream = file.inputStream()
                callback.onDataReady(stream)
            } else {
                val errorMessage = "Missing resource for ${mipmap.mediaFileId} with type $type"
                Logger.logError(errorMessage)
                file.delete()
                currentTempFile.delete()
                synchronized(lock) {
                    removeFromSet(completedFiles, key)
                }
                // Attempt treatment of the fetched content now as a local file
                val fallbackStream = runCatching {
                    if (MediaFileCache.hasMipmap(context, mipmap.mediaFileId, mipmap.mipmapMediaType)) {
                        MediaFileCache.getAltFile(context, mipmap.mediaFileId, mipmap.mipmapMediaType).inputStream()
                    } else {
                        MipmapFileGenerator
                            .generateSingle(context, mipmap)
                            .map { it.inputStream() }
                            .blockingGet()
                    }
                }.getOrNull()
                if (fallbackStream != null) {
                    synchronized(lock) {
                        removeFromSet(inFlightFiles, key)
                    }
                    stream = fallbackStream
                    callback.onDataReady(stream)
                } else {
                    synchronized(lock) {
                        removeFromSet(inFlightFiles, key)
                    }
                    // The in-flight mark was already released above, so this failure leaves no
                    // mark for the key.
                    callback.onLoadFailed(FileNotFoundException(errorMessage))
                }
            }
        } catch (e: Exception) {
            // Covers cancellation, hash or length mismatches and I/O errors alike; deleting both
            // files keeps a partial or corrupt copy from passing the exists check on the next
            // load.
            Logger.logException(e, "Error fetching ${mipmap.mediaFileId} for $type}")
            file.delete()
            currentTempFile.delete()
            synchronized(lock) {
                removeFromSet(completedFiles, key)
                removeFromSet(inFlightFiles, key)
            }
            callback.onLoadFailed(e)
        }
    }

    /**
     * The length check passes no hash, so computedHash takes its default there.
     */
    private fun buildMetadata(actualFileSize: Long, computedHash: String = ""): Map<String, Any> =
        mapOf("file_id" to mipmap.mediaFileId,
            "expected_hash" to mipmap.mediaHash,
            "computed_hash" to computedHash,
            "record_file_size" to mipmap.mediaSize,
            "actual_file_size" to actualFileSize,
            "is_legacy_migrated" to mipmap.isLegacyMigrated)

    /**
     * HashingSink wraps the file sink and so hashes exactly what reaches the disk, while
     * HashingSource hashes what was read from the body; the nested use blocks close everything in
     * reverse order, even on exceptions.
     */
    @Throws(CorruptFileException::class, IOException::class, NoSuchAlgorithmException::class) private fun writeAndHash(response: ResponseBody, output: File): Pair<String, String> =
        output.sink().use { os ->
            HashingSink.sha1(os).use { hashingSink ->
                hashingSink.buffer().use { hashingBufferedSink ->
                    response.use {
                        response.source().use { source ->
                            HashingSource.sha1(source).use { hashingSource ->
                                if (cancelled) throw IllegalStateException("Request of ${mipmap.mipmapMediaType} for ${mipmap.mediaFileId} cancelled")
                                // writeAll returns the number of bytes copied from the source.
                                val written = hashingBufferedSink.writeAll(hashingSource)
                                // Flushing the buffered sink first pushes its remaining bytes
                                // through the hashing sink, so both hashes cover every byte before
                                // they are read.
                                hashingBufferedSink.flush()
                                hashingSink.flush()
                                os.flush()

                                // Ensure the downloaded file was as correct as the server said it should be
                                val fileLength = response.contentLength()
                                // OkHttp reports -1 when the length is unknown, so such a body
                                // fails here; for example a declared 1024 bytes with only 1000
                                // received throws.
                                if (written != fileLength) {
                                    val message = "File length mismatch! expected: $fileLength, written: $written"
                                    Logger.logError(message)
                                    App.appConfig.track(AnalyticsEvents.sysFileHashMismatch, buildMetadata(written))
                                    throw CorruptFileException(message)
                                }
                                // The hashes are read inside the use blocks, before the streams
                                // close.
                                Pair(hashingSource.hash.hex(), hashingSink.hash.hex())
                            }
                        }
                    }
                }
            }
        }

    companion object {

        /**
         * The three sets below are plain mutable sets shared by every instance; all reads and
         * writes of them go through this lock.
         */
        private val lock = Any()
        // Keys whose mipmap has been fully downloaded and verified
        private val completedFiles = mutableSetOf<String>()
        // Keys whose mipmap is served from a local-only file
        private val localOnlyFiles = mutableSetOf<String>()
        // Keys with a load currently in progress
        private val inFlightFiles = mutableSetOf<String>()
        /**
         * Lazy, so each client is read from App.settings on first use and then kept for the life
         * of the process.
         */
        private val localFileProvider by lazy { resolveLocalProvider() }
        private val remoteFileProvider by lazy { resolveRemoteProvider() }
        private fun resolveLocalProvider() = App.settings.fileServiceClient
        private fun resolveRemoteProvider() = App.settings.mediaFileServiceClient

        /**
         * Resets the shared state so one test's keys cannot affect the next.
         */
        @VisibleForTesting fun clearAll() {
            synchronized(lock) {
                completedFiles.clear()
                localOnlyFiles.clear()
                inFlightFiles.clear()
            }
        }
    }
}
