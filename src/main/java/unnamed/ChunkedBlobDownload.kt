/*
 * Downloads one original file as a list of SHA-1-named chunks, reuses chunks already cached in a
 * working directory, then joins them in list order and checks the result. start() wraps
 * downloadOriginal. downloadOriginal fetches the chunk hash list, emits progress as a fraction of
 * media.createdAt while chunks arrive, and emits 1 once assembleChunks finishes. Each chunk is
 * checked against its hash before it is written. The joined file is hashed both before and after
 * it is imported into media.metadata. The working directory holds the chunk files and the joined
 * file, and it is deleted after success or after a failed assembly retry.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import com.galtetor.app.App
import com.galtetor.core.manifests.io.CorruptFileException
import com.galtetor.core.manifests.io.Response404Exception
import com.galtetor.core.utilities.FileUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.rxkotlin.toObservable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.DigestInputStream
import java.security.MessageDigest
import java.nio.channels.FileChannel
import kotlin.math.min
import okio.HashingSink
import okio.blackholeSink
import okio.buffer
import okio.source
import retrofit2.Response

class ChunkedBlobDownload(private val media: SyncItem,
                          signer: RequestSigner,
                          cacheDir: File,
                          private val analytics: AnalyticsDispatcher = App.appConfig) : UploadTask {
    private val chunkApi = RecordApi(signer)
    /**
     * Chunk files and the joined file live here, keyed by albumId and mimeType, so a later run for
     * the same item finds chunks saved by an earlier one.
     */
    private val workingDir = File(cacheDir, "${media.albumId}/${media.mimeType}/original/")
    /**
     * errorMessage and label reuse albumId and mimeType; start() sends them as manifestId and
     * recordId.
     */
    override val errorMessage = media.albumId
    override val label = media.mimeType
    /**
     * Every error is reported as recoverable, including 404 and corrupt-file errors.
     */
    override fun isRecoverable(t: Throwable): Boolean = true
    override val status: FileKind
        get() = FileKind.ORIGINAL
    override val taskId: String
        get() = "<ChunkedBlobDownload media=${media}>"
    override val isActive: Boolean
        get() = false

    /**
     * Created on first access, which happens only in assembleChunks after the import.
     */
    private val ScopedStorageMigrationManager by lazy {
        App.session.createAccountStore()
    }

    /**
     * A 404 from the record or from any chunk is logged as a missing-blob event, and the error
     * still reaches subscribers.
     */
    @SuppressLint("CheckResult")
    override fun start(): Observable<Float> = downloadObservable()
            .doOnError {
                if (it is Response404Exception) {
                    analytics.logEvent(AnalyticsEvents.sysBlobNotFound,
                            "manifestId" to errorMessage, "recordId" to label)
                }
            }


    /**
     * Appends source to dest by calling transferTo with at most 268435456 bytes per call until it
     * returns 0; a short total throws IOException. An empty file returns 0 without error. For a
     * 600-byte chunk, the first call moves 600 bytes, the second returns 0, and the result is 600.
     */
    private fun transferFile(source: File, dest: FileChannel): Long {
        val sourceSize = source.length()
        val blockSize = 268435456L
        val size = min(blockSize, source.length())
        var pos = 0L
        FileInputStream(source).channel.use { channel ->
            do {
                val bytesTransferred = channel.transferTo(pos, size, dest)
                // transferTo can move fewer bytes than asked, so pos advances only by what
                // actually moved.
                pos += bytesTransferred
            } while (bytesTransferred > 0)


            if (pos != sourceSize)
                throw IOException("Bytes copied does not match length of file: " +
                        "${sourceSize} expected, actual = $pos")
        }
        return pos
    }

    private fun deleteWorkingDir() {
        if (workingDir.exists()) FileUtils.deleteFile(workingDir)
    }

    /**
     * Fetches one chunk and rejects it unless its SHA-1 hex equals hash. On a non-404 failure it
     * resubscribes once: count is 1 after the first failure and 2 after the second. Only a
     * validated body is written to disk, and the emitted value is its byte count. Write failures
     * happen after the retry and are not retried.
     */
    private fun downloadChunk(hash: String): Observable<Long> {
        Logger2.ErrorLogger.info("downloadChunk %s for %s", hash, media.metadata);
        return chunkApi.fetchChunk(media.albumId!!, media.mimeType, hash)
                .map { validateChunk(hash, it) }
                .doOnError { Logger2.ErrorLogger.report(it, "downloadChunk") }
                .retry { count, throwable ->
                    count < 2 && throwable !is Response404Exception }
                .doOnNext { writeChunkFile(hash, it) }
                .map { it.size.toLong() }
    }

    /**
     * Analytics payload that pairs expected and computed values; the keys are sent as written and
     * the values come from the listed media fields.
     */
    private fun buildRecordMap(computedHash: String, actualFileSize: Long) = mapOf(
            "file_id" to media.mimeType,
            "created_at" to media.lastModified,
            "expected_hash" to media.fileId,
            "computed_hash" to computedHash,
            "record_file_size" to media.createdAt,
            "actual_file_size" to actualFileSize)

    /**
     * The emitter body runs on the subscribing thread and blocks there while the record is
     * fetched.
     */
    private fun downloadObservable() = Observable.create<Float> {
        downloadOriginal(it)
    }


    private fun downloadOriginal(emitter: ObservableEmitter<Float>) {
        val manifest = media
        val fileType = status
        // An original that is already stored completes at once with no progress values.
        if (manifest.metadata.getFile(fileType).exists()) {
            Logger2.ErrorLogger.info("File already exists. Skipping download. %s", manifest.mimeType)
            emitter.onComplete()
            return
        }

        // mkdirs returns false when the directory already exists, so only a path that is not a
        // directory is an error.
        if (!workingDir.mkdirs() && !workingDir.isDirectory) {
            emitter.onError(FileNotFoundException("Failed to create working directory ${workingDir.name}"))
            return
        }

        val postManifestBlocking = chunkApi.fetchRecord(manifest.albumId!!, manifest.mimeType)
                .blockingFirst()

        // Marks the item as neither uploaded nor verified before failing.
        if (postManifestBlocking.code() == 404) {
            media.setUploadStatus(uploaded = false, verified = false)

            emitter.onError(Response404Exception("Blob does not exist"))
            return
        }

        // The parsed hash order is the order in which assembleChunks concatenates the chunk files.
        val chunks = ChunkHashParser.parse(postManifestBlocking.body())!!
        // For each hash, a non-empty cached file wins, and take(1) stops concat before
        // downloadChunk is subscribed. flatMap can finish chunks out of order, which only changes
        // the order in which sizes are added. scan first emits its seed, so with createdAt 1000
        // and chunks of 400 and 600 bytes the values are 0, 0.4 and 1.0. A createdAt of 0 or less
        // reports 0 throughout.
        val chunkProgress = chunks.toObservable()
                .flatMap { chunkHash ->
                    Observable.concat(readCachedChunk(chunkHash),
                            downloadChunk(chunkHash))
                            .take(1)
                }
                .scan(0L, { total, chunkSize -> total + chunkSize }) // Keep a count of all downloaded bytes
                .map { bytesDownloaded ->
                    if (media.createdAt <= 0) 0f else bytesDownloaded / media.createdAt.toFloat()
                }
        // Report 1 once the chunks have been assembled and rehashed
        val assembleWait = Observable.fromCallable {
            // Runs only after chunkProgress completes, because concatWith subscribes to it then;
            // retry(1) re-runs the whole assembly once.
            assembleChunks(chunks)
            1f
        }.retry(1)

        // doOnError sits outside the retry, so the working directory, cached chunks included, is
        // deleted only after both assembly attempts fail; chunk download errors leave it in place.
        val mediaObservable = chunkProgress.concatWith(assembleWait.doOnError {
            deleteWorkingDir()
        })


        // Disposing the outer observable disposes this inner subscription, which cancels pending
        // chunk work.
        emitter.setDisposable(mediaObservable.subscribeBy(onError = {
            emitter.onError(it)
        }, onComplete = {
            emitter.onComplete()
        }, onNext = {
            emitter.onNext(it)
        }))
    }

    /**
     * Emits the cached chunk's length when a non-empty regular file exists. It deletes an empty or
     * non-file entry so the chunk is downloaded again, and it always completes.
     */
    private fun readCachedChunk(hash: String) = Observable.create<Long> { emitter ->
        File(workingDir, hash).apply {
            if (exists()) {
                if (isFile && length() > 0) {
                    emitter.onNext(length())
                } else {
                    delete()
                }
            }
        }
        emitter.onComplete()
    }

    /**
     * Deletes any old file, then tries writeBytesQuietly up to three times. The return leaves the
     * method on the first success, and three failures throw.
     */
    private fun writeChunkFile(hash: String, data: ByteArray) {
        File(workingDir, hash).run {
            delete()
            for (i in 1..3) {
                if (FileUtils.writeBytesQuietly(this, data)) return
            }
            throw RuntimeException("Could not save chunk + $hash")
        }
    }

    /**
     * A body whose SHA-1 hex differs from chunkHash is rejected even with a 2xx status. Only a 404
     * gives Response404Exception, which downloadChunk does not retry. Every other failure, a hash
     * mismatch on status 200 included, becomes the RuntimeException below.
     */
    private fun validateChunk(chunkHash: String, response: Response<ByteArray>): ByteArray {
        val data = response.body()
        if (!response.isSuccessful || data == null || chunkHash != Hex.encode(digest(data))) {
            when (response.code()) {
                404 -> throw Response404Exception("Chunk download failed")
                else -> {
                    // Keep this to a RuntimeException, since it will be retried
                    throw RuntimeException("Chunk download failed: $chunkHash")
                }
            }
        }

        return data
    }


    /**
     * Joins the chunk files in list order into a file named by media.mimeType inside workingDir
     * and checks its length and SHA-1. It may update the stored hash, then imports the file and
     * re-hashes the stored copy. Any IOException inside is rethrown as RuntimeException.
     */
    private fun assembleChunks(chunkHashes: List<String>) {
        val finalFile = File(workingDir, media.mimeType)
        finalFile.delete()

        val finalOutputStream = finalFile.run {
            try {
                FileOutputStream(this)
            } catch (e: FileNotFoundException) {
                throw RuntimeException(e)
            }
        }

        var totalAssembledBytes = 0L
        try {
            finalOutputStream.channel.use { outputChannel ->
                for (hash in chunkHashes) {
                    val sourceFile = File(workingDir, hash)
                    // A missing chunk fails this attempt, and assembleWait retries it once.
                    if (!sourceFile.exists()) {
                        throw RuntimeException("A downloaded chunk file was not found on disk. hash=$hash")
                    }

                    totalAssembledBytes += transferFile(sourceFile, outputChannel)
                }

                // Forces the data to storage before the length check reads finalFile.length().
                outputChannel.force(true)

                if (finalFile.length() != totalAssembledBytes) {
                    throw IOException("Length mismatch (expected=$totalAssembledBytes, " +
                            "actual=${finalFile.length()})")
                }

                // Streams the joined file through a SHA-1 sink that discards the bytes, giving
                // lowercase hex that is compared below without case.
                val hash = HashingSink.sha1(blackholeSink()).use { hashingSink ->
                    finalFile.source().use { source ->
                        source.buffer().use { bufferedSource ->
                            bufferedSource.readAll(hashingSink)
                            hashingSink.flush()
                            hashingSink.hash.hex()
                        }
                    }
                }

                // A hash mismatch alone does not trigger an update; shouldRehash must also pass.
                // The thumbnail and preview are then deleted, the stored hash is updated, pending
                // work for the item is cancelled, and both are requested again.
                if (!media.fileId.equals(hash, ignoreCase = true)
                        && shouldRehash(totalAssembledBytes, finalFile)) {
                    val recordMap = buildRecordMap(hash, totalAssembledBytes)
                    media.metadata.getFile(FileKind.THUMBNAIL).delete()
                    media.metadata.getFile(FileKind.PREVIEW).delete()
                    Logger2.ErrorLogger.info("Updating file hash record for ${media.mimeType}")
                    updateHash(media, hash)
                    val fileSyncManager = App.session.fileSyncManager
                    fileSyncManager.cancelMedia(media)
                    media.metadata.download2(FileKind.THUMBNAIL, fileSyncManager)
                    media.metadata.download2(FileKind.PREVIEW, fileSyncManager)
                    analytics.dispatchEvent(AnalyticsEvents.sysPaddedFileRehash, recordMap)
                }

                media.metadata.importFile(finalFile, status)

                // Hashes the stored copy through the account store's stream, so a difference
                // introduced by the import is caught.
                val actualHash = Hex.encode(digestStream(ScopedStorageMigrationManager.openFileStream(
                        media.metadata.getFile(status))))!!
                // A mismatch deletes the file of every FileKind for this item and throws. The
                // working directory stays in place, so assembleWait's retry can rebuild from the
                // same chunks.
                if (!media.fileId.equals(actualHash, ignoreCase = true)) {
                    val recordMap = buildRecordMap(actualHash, totalAssembledBytes)
                    analytics.dispatchEvent(AnalyticsEvents.sysFileHashMismatch, recordMap)
                    // Remove every stored variant of the corrupt download
                    FileKind.entries.forEach { fileType ->
                        val file = media.metadata.getFile(fileType)
                        file.delete()
                    }

                    CorruptFileException().also {
                        Logger2.ErrorLogger.error(it)
                        throw it
                    }
                }

                // A stored size 3722 bytes short of the assembled size is replaced by the assembled file's length
                if (ScopedStorageMigrationManager.isInternalStorage()
                        && media.payload.size != totalAssembledBytes
                        && media.payload.size + 3722L == totalAssembledBytes) {
                    media.payload.size = finalFile.length()
                }

                // Chunk files are removed only after the import and its hash check succeed.
                deleteWorkingDir()

                media.metadata.remove2(status)
                media.metadata.exists2(status)
            }
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Returns true only when all of these hold: the remote flag padded-file-rehash is on,
     * lastModified is outside App.promoWindow, createdAt equals the downloaded size, and size*8 %
     * 128 is 0, that is, the size is a multiple of 16 bytes. Images must also decode their bounds.
     * For example, 4096 bytes gives 32768 % 128 = 0 and passes, while 1000 bytes gives 8000 % 128
     * = 64 and fails.
     */
    private fun shouldRehash(downloadedFileSize: Long, plainTextFile: File): Boolean {
        val rc = App.requestConfig
        if (!rc.getBooleanFlag("padded-file-rehash", false)) return false
        val lastModified = media.lastModified
        if (lastModified in App.promoWindow) {
            return false
        }
        // sanity check
        if (media.createdAt != downloadedFileSize) return false
        return if (downloadedFileSize * 8 % 128 == 0L) {
            val mime = media.serverPath
            if (MimeTypes.isImage(mime)) {
                val options = BitmapFactory.Options()
                // A bounds-only decode reads the header without allocating pixels, and a width or
                // height of -1 means the data did not decode as an image.
                options.inJustDecodeBounds = true
                val stream = FileInputStream(plainTextFile)
                try {
                    BitmapFactory.decodeStream(stream, null, options)
                } catch (e: Exception) {
                    Logger2.ErrorLogger.report(e, "Error decoding bitmap")
                    return false
                } finally {
                    stream.close()
                }

                options.outWidth != -1 && options.outHeight != -1
            } else true
        } else false
    }

    /** Chunks are named by the SHA-1 of their bytes. */
    private fun digest(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-1").digest(data)

    /**
     * Reads the stream to its end in 8192-byte pieces through a DigestInputStream and closes it;
     * the digest covers every byte read.
     */
    private fun digestStream(stream: InputStream): ByteArray = stream.use {
        val md = MessageDigest.getInstance("SHA-1")
        val buffer = ByteArray(8192)
        DigestInputStream(it, md).use { digesting -> while (digesting.read(buffer) != -1) Unit }
        md.digest()
    }
}
