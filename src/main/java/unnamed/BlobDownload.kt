/*
 * Downloads the thumbnail or preview of one sync item and stores it in the item's metadata, as an
 * upload task that reports progress. start() checks for an existing file, builds the request URL
 * and runs a signed GET that is retried once unless the server answers 404; on success
 * saveResponse takes over. saveResponse streams the body into a temp file while hashing it,
 * imports the file, and when the two hashes match records its checksums, size and dimensions in
 * the manifest record under the manifest lock. The per-download working directory is removed after
 * import, on skip and on error.
 */
package unnamed

import android.annotation.SuppressLint
import com.galtetor.app.App
import com.galtetor.core.manifests.io.Response404Exception
import com.galtetor.core.utilities.FileUtils
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.io.FileInputStream
import java.util.UUID
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.HashingSink
import okio.HashingSource
import okio.buffer
import okio.sink

class BlobDownload(
    val media: SyncItem,
    val resolution: FileKind,
    client: OkHttpClient,
    signer: RequestSigner,
    cacheDir: File
) : UploadTask {

    init {
        // Only THUMBNAIL and PREVIEW are accepted; any other kind throws IllegalArgumentException
        // at construction, so later branches on resolution only ever see these two.
        require(resolution == FileKind.THUMBNAIL || resolution == FileKind.PREVIEW)
    }

    /**
     * Builds a new client from the one passed in, adding a SigningInterceptor so every request
     * from this task is signed; the passed client itself is not changed.
     */
    val client = client.newBuilder()
        .addInterceptor(SigningInterceptor(signer, false))
        .build()

    val albumId = media.albumId
    val mime = media.mimeType
    /**
     * One directory per download, under album, mime and kind, keeps concurrent downloads from
     * sharing a temp file; saveResponse deletes it afterwards.
     */
    val workingDir = File(cacheDir, "$albumId/$mime/${resolution.name}/${UUID.randomUUID()}/")

    override val isActive: Boolean get() = false

    override val status: FileKind get() = resolution

    /**
     * A failed file lookup is logged and shown as null, so building the id never throws.
     */
    override val taskId: String get() {
        val file = try {
            media.metadata.getFile(resolution)
        } catch (e: Exception) {
            ErrorLogger.error(e, "error getting file")
            null
        }
        return "<SingleBlobDownload $media, file=$file>"
    }

    /**
     * No error is treated as recoverable.
     */
    override fun isRecoverable(t: Throwable): Boolean = false

    override val errorMessage: String? get() = albumId

    /**
     * The mime type doubles as the label, and start() puts it into the request path.
     */
    override val label: String get() = mime

    /**
     * Runs inside start()'s map step, so any exception here reaches the onError handler there,
     * which deletes the working directory.
     */
    fun saveResponse(response: Response) {
        val (file, sha1) = saveToFile(response)
        media.metadata.importFile(file, resolution)
        // Drops the cached entry, so the next lookup sees the imported file.
        media.metadata.remove2(resolution)
        if (sha1) {
            registerPlaintext(file)
        }
        if (workingDir.exists()) {
            FileUtils.deleteFile(workingDir)
        }
    }

    /**
     * Throws if the body is null or the copy fails; otherwise returns the temp file and whether
     * the two SHA-1 hex strings match, ignoring case.
     */
    fun saveToFile(response: Response): Pair<File, Boolean> {
        val tempFile = File(workingDir, resolution.name)
        tempFile.delete()
        val body =
            response.body ?: error("Empty response for $resolution for ${media.metadata}")
        val sha = try {
            val (downloadedSha, expectedSha) = copyWithSha1(body, tempFile)
            downloadedSha.equals(expectedSha, true)
        } catch (e: Exception) {
            // Every copy failure is rethrown as one RuntimeException naming the resolution and
            // metadata.
            throw RuntimeException("Could not save blob data at $resolution for ${media.metadata}")
        }
        return tempFile to sha
    }

    // Returns the SHA-1 of the data read from the body and of the data written to the file.
    fun copyWithSha1(responseBody: ResponseBody, outputFile: File): Pair<String, String> {
        return outputFile.sink().use { fileSink ->
            HashingSink.sha1(fileSink).use { hashingSink ->
                hashingSink.buffer().use { sink ->
                    responseBody.use { body ->
                        body.source().use { source ->
                            HashingSource.sha1(source).use { hashingSource ->
                                sink.writeAll(hashingSource)
                                // The buffered sink keeps bytes until flushed, and the hashing
                                // sink only hashes what it receives, so these flushes must happen
                                // before the hashes are read.
                                sink.flush()
                                hashingSink.flush()
                                fileSink.flush()
                                hashingSource.hash.hex() to hashingSink.hash.hex()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns without change if there is no file record, its state is not a StorageManifest, or
     * the image bounds cannot be read.
     */
    fun registerPlaintext(plaintextFile: File) {
        val record = media.payload.fileRecord ?: return
        val manifest = record.state as? StorageManifest ?: return

        val size = runCatching {
            FileInputStream(plaintextFile).use { stream ->
                val rect = Bitmaps.readBounds(stream)
                // rect.right and rect.bottom are used as width and height; bounds of (0, 0, 320,
                // 240) give 320 by 240.
                rect.right to rect.bottom
            }
        }.getOrNull() ?: return

        val (width, height) = size
        val checksums = FileChecksum.FileChecksumBuilder(plaintextFile).build()

        // The lock is held for the whole transaction, and endTransaction sits in finally so the
        // transaction is closed even when a setter throws.
        synchronized(manifest.lock) {
            manifest.beginTransaction(false, 10037)
            try {
                when (resolution) {
                    FileKind.PREVIEW -> record.setMetadata(
                        checksums.getSha1(),
                        checksums.getEtag(),
                        width,
                        height,
                        plaintextFile.length()
                    )
                    FileKind.THUMBNAIL -> record.setThumbnail(
                        checksums.getSha1(),
                        checksums.getEtag(),
                        width,
                        height,
                        plaintextFile.length()
                    )
                    else -> {}
                }
            } finally {
                manifest.endTransaction(null)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun start(): Observable<Float> = Observable.create { emitter ->
        if (!workingDir.mkdirs() && !workingDir.isDirectory) {
            emitter.onError(RuntimeException("Failed to create working directory ${workingDir.name}"))
            return@create
        }

        // When the file is already present nothing is emitted, not even 0, before completion.
        if (media.metadata.getFile(resolution).exists()) {
            ErrorLogger.info("File already exists. Skipping download. %s", mime)
            FileUtils.deleteFile(workingDir)
            emitter.onComplete()
            return@create
        }

        val resolutionParam = if (resolution === FileKind.THUMBNAIL) "thumbnail" else "preview"
        // albumId must be non-null here.
        val path = ManifestId.Companion.getFilesPath(albumId!!)
        val filesUrl = ServerUrlConfig.getFilesUrl(App.Companion.instance, DebugFlags.environment())

        val request = Request.Builder()
            .url("$filesUrl/$path/${label}/$resolutionParam/")
            .get()
            .build()

        emitter.setDisposable(Observable.fromCallable {
            val response = client.newCall(request).execute()
            if (response.code == 404) {
                response.close()
                throw Response404Exception("BlobDownloadFailed")
            }
            // peekBody(5) returns at most 5 bytes, so a successful response with a 3-byte body
            // still fails this check.
            if (!response.isSuccessful || response.peekBody(5).bytes().size != 5) {
                response.close()
                throw RuntimeException("Blob download failed with response ${response.code}")
            }
            response
        }
        .retry { retryCount, error ->
            retryCount < 2 && error !is Response404Exception
        }
        .map { response ->
            saveResponse(response)
            // With startWith(0F) the caller sees 0.0 before the request and 1.0 after the file is
            // saved.
            return@map 1.0f
        }
        .startWith(0F)
        .subscribeBy(
            onError = { t -> FileUtils.deleteFile(workingDir); emitter.onError(t) },
            onComplete = emitter::onComplete,
            onNext = emitter::onNext
        ))
    }
}
