/*
 * Copies media picked for import into app storage, checks whether a batch fits in free space,
 * reads display names and dates, and batches deletion of the originals from the device's media
 * store. openImportStream tries several ways of opening a URI in a fixed order, and copyFile uses
 * it to write the bytes to a target file. recordDeleteRequest collects URIs and per-type counts,
 * saving them to shared preferences so they outlive the process. requestDeletePermission later
 * sends them all as one system delete request and then clears them. Both delete-state methods lock
 * on this instance.
 */
package unnamed

import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.os.StatFs
import androidx.core.content.edit
import com.galtetor.core.rewrite.import_.ImportFile
import com.galtetor.core.rewrite.importexport.FileMetadata
import com.galtetor.core.rewrite.importexport.ImportExportController
import io.reactivex.Single
import unnamed.ImportFileCopier.CopyResult
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream

class MediaImportSource(
    private val context: Context,
    private val importExportManager: ImportExportController,
    private val contentResolver: ContentResolver,
    private val analytics: AnalyticsDispatcher
) : ImportFileCopier {

    private val pendingFiles = mutableMapOf<String, File>()
    /**
     * URIs waiting to be deleted; loaded in init, saved on every change, cleared after each delete
     * request.
     */
    private val deleteRequests: MutableSet<Uri> = mutableSetOf()

    /**
     * Per-type counts of the recorded requests; they are only sent with the delete-view analytics
     * event.
     */
    private var photoCount = 0
    private var videoCount = 0
    private var otherCount = 0

    init {
        // Restores requests and counts saved before the last process exit; missing keys give an
        // empty set and zero counts.
        fun loadDeleteState() {
            val prefs = context.sharedPreferences(DELETE_REQUEST_STATE)
            prefs.getStringSet(DELETE_REQUESTS, null)?.let { requests ->
                deleteRequests.addAll(requests.map { Uri.parse(it) })
            }

            photoCount = prefs.getInt(COUNT_PHOTOS, 0)
            videoCount = prefs.getInt(COUNT_VIDEOS, 0)
            otherCount = prefs.getInt(COUNT_OTHERS, 0)
        }

        loadDeleteState()
    }

    override fun copyFile(
        importFile: ImportFile,
        targetLocation: File,
        streamAccessMethodCallback: (streamAccessMethod: String) -> Unit
    ) {
        // The callback hears which access method worked before any bytes are copied.
        openImportStream(importFile) { method, stream ->
            streamAccessMethodCallback(method)
            stream.copyToFile(targetLocation)
        }
    }

    // Tries each way of opening the file in turn until one succeeds; rethrows the last failure
    override fun openImportStream(importFile: ImportFile, block: (String, InputStream) -> Unit) {
        val rawUri = Uri.parse(importFile.uri)
        val uri = rawUri.normalizeUri()

        // Each return inside these runCatching blocks exits openImportStream, because the lambdas
        // are inlined. If block itself throws partway, the next method calls it again, so the
        // caller must accept a restart; copyFile does, since FileOutputStream truncates the
        // target.
        runCatching {
            val path = importFile.filePath ?: throw IllegalArgumentException("File path is null")
            FileInputStream(File(path)).use { block("filePath", it) }
            return
        }.onFailure {
            ErrorLogger.log(it, "Failed to access file directly")
        }

        runCatching {
            // The three-argument openFile needs API 29, so older devices skip straight to
            // openInputStream.
            check(isQ()) { "Android 10 or higher is required" }
            contentResolver.openFile(uri, "r", null)?.use { descriptor ->
                FileInputStream(descriptor.fileDescriptor).use { block("openFile", it) }
                return
            } ?: throw IllegalStateException("Unable to read file via open file")
        }.onFailure {
            ErrorLogger.log(it, "Unable to use open file, trying input stream")
        }

        runCatching {
            contentResolver.openInputStream(uri)?.use { block("openInputStream", it) }
                ?: throw IllegalStateException("Unable to read file via input stream")
            return
        }.onFailure {
            ErrorLogger.log(it, "Unable to use input stream, trying file descriptor")
        }

        runCatching {
            contentResolver.openFileDescriptor(uri, "r")?.use { descriptor ->
                FileInputStream(descriptor.fileDescriptor).use { block("openFileDescriptor", it) }
                return
            } ?: throw IllegalStateException("Unable to read file from file descriptor")
        }.onFailure {
            ErrorLogger.log(it, "Unable to use file descriptor, trying asset descriptor")
        }

        // Last attempt: getOrThrow rethrows only this final failure; earlier ones are only logged.
        runCatching {
            contentResolver.openAssetFileDescriptor(uri, "r")?.use { descriptor ->
                FileInputStream(descriptor.fileDescriptor).use { block("openAssetFileDescriptor", it) }
                return
            } ?: throw IllegalStateException("Unable to read from asset file descriptor")
        }.onFailure {
            ErrorLogger.log(it, "Unable to use asset descriptor")
        }.getOrThrow()
    }

    /**
     * Copies nothing: it returns whether every item fits and how many leading items fit. The bytes
     * the controller reports are subtracted from free space first.
     */
    override fun copyFiles(items: List<ImportFile>): Single<Pair<Boolean, Int>> = Single.fromCallable {
        val stat = StatFs(context.filesDir.path)
        val availableStorageSize = stat.availableBytes - importExportManager.getTotalBytes()
        var index = 0
        var totalFileBundleSize = 0L

        for (importFile in items) {
            totalFileBundleSize += if (importFile.size > 0) {
                // already know file length
                importFile.size
            } else {
                // get file length ourselves
                var fileSize = 0L
                val uri = Uri.parse(importFile.uri).normalizeUri()
                // A failed query or missing row leaves the size at 0, so that file counts as
                // taking no space.
                contentResolver.query(uri, arrayOf("_size"), null, null, null)?.use { cursor ->
                    runCatching {
                        if (cursor.moveToFirst()) {
                            fileSize = cursor.getLong("_size")
                        }
                    }
                }
                fileSize
            }

            // The running total, times 2.5, must stay below free space. Example: 1000 bytes free,
            // sizes 100, 200, 150: totals 250 and 750 pass, then 1125 fails, giving (false, 2).
            if (totalFileBundleSize * STORAGE_FREE_ALLOWANCE < availableStorageSize) {
                index += 1
            } else {
                return@fromCallable false to index
            }
        }

        // Repeats the last check that already passed, so a full loop gives (true, size). An empty
        // list gives (true, 0) unless free space is zero or below.
        if (totalFileBundleSize * STORAGE_FREE_ALLOWANCE < availableStorageSize) {
            return@fromCallable true to items.size
        } else {
            return@fromCallable false to index
        }
    }

    override fun deleteMediaUri(uriString: String) {
        val uri = Uri.parse(uriString)
        val normalizedUri = uri.normalizeUri()
        contentResolver.delete(normalizedUri, null, null)
        // Notifies observers of the URI so they can refresh.
        contentResolver.notifyChange(normalizedUri, null)
    }

    override fun deletePendingFile(uri: String) {
        pendingFiles[uri]?.delete()
    }

    /**
     * pathSegments are decoded, so an encoded media URI in that segment parses as a full URI.
     * Fewer than two segments throws an index error.
     */
    fun Uri.normalizeUri(): Uri {
        // Google Photos URIs containing '/ACTUAL' carry the underlying media URI as the second to last path segment
        var normalizedUri = this
        if (normalizedUri.authority == "com.google.android.apps.photos.contentprovider" &&
            normalizedUri.toString().contains("/ACTUAL")
        ) {
            normalizedUri = Uri.parse(normalizedUri.pathSegments[normalizedUri.pathSegments.size - 2])
        }
        return normalizedUri
    }

    override fun queryFileMetadata(uriString: String): FileMetadata? {
        val uri = Uri.parse(uriString)
        val info = contentResolver.query(uri.normalizeUri(), QUERY_COLUMNS, null, null, null)?.use {
            runCatching {
                if (it.moveToFirst()) {
                    // date_added is in seconds, so it is multiplied by 1000, e.g. 5 becomes 5000
                    // ms. A missing or non-positive value falls back to the current time.
                    var date = it.runCatching { getLong("date_added") }.getOrNull() ?: 0L
                    date = if (date <= 0) System.currentTimeMillis() else date * 1000

                    return@runCatching FileMetadata(it.getString("_display_name"), date)
                }
                // An empty cursor, like any exception while reading, gives null.
                return@runCatching null
            }.getOrNull()
        }
        return info
    }

    /**
     * True only for this class's request code with OK or CANCELED; any other result code gives
     * false even with a matching request code.
     */
    override fun handleDeleteResult(requestCode: Int, resultCode: Int): Boolean =
        when {
            requestCode == RC_DELETE_CONTENT && resultCode == RESULT_OK -> {
                analytics.trackEventSimple(AnalyticsEvents.deleteFromCameraRollConfirm)
                true
            }
            requestCode == RC_DELETE_CONTENT && resultCode == RESULT_CANCELED -> {
                analytics.trackEventSimple(AnalyticsEvents.deleteFromCameraRollCancel)
                true
            }
            else -> false
        }

    fun saveDeleteState() {
        val prefs = context.sharedPreferences(DELETE_REQUEST_STATE)
        prefs.edit {
            putStringSet(DELETE_REQUESTS, deleteRequests.map { it.toString() }.toSet())
            putInt(COUNT_PHOTOS, photoCount)
            putInt(COUNT_VIDEOS, videoCount)
            putInt(COUNT_OTHERS, otherCount)
        }
    }

    override fun requestDeletePermission(activity: Activity): CopyResult {
        return synchronized(this) {
            // MediaStore.createDeleteRequest needs API 30, so older devices report NOT_REQUIRED.
            if (deleteRequests.isEmpty() || !isR()) {
                return@synchronized CopyResult.NOT_REQUIRED
            }
            return@synchronized try {
                // strips the extra 0@media some URIs carry between content:// and media
                val updatedUris = deleteRequests.map { Uri.parse(it.toString().replace("content://0@media", "content://media")) }
                val intentSender = MediaStore.createDeleteRequest(contentResolver, updatedUris).intentSender
                // The outcome comes back to the activity under RC_DELETE_CONTENT, which
                // handleDeleteResult recognises.
                activity.startIntentSenderForResult(intentSender, RC_DELETE_CONTENT, null, 0, 0, 0)

                analytics.dispatchEvent(AnalyticsEvents.deleteFromCameraRollView, mapOf(
                    "delete count" to deleteRequests.size,
                    "photo count" to photoCount,
                    "video count" to videoCount,
                    "others count" to otherCount))

                CopyResult.SUCCESS
            } catch (exception: Exception) {
                analytics.dispatchEvent(
                    AnalyticsEvents.deleteFromCameraRollError, mapOf(
                        "message" to exception.message,
                        "raw" to exception.stackTraceToString()
                    )
                )
                CopyResult.ERROR
            } finally {
                // Runs on success and on failure, so recorded requests are dropped even if
                // launching failed and are never retried.
                deleteRequests.clear()
                photoCount = 0
                videoCount = 0
                otherCount = 0
                saveDeleteState()
            }
        }
    }

    /**
     * Locks the same monitor as the synchronized block in requestDeletePermission, so no request
     * is added while a batch is being sent and cleared.
     */
    @Synchronized
    override fun recordDeleteRequest(uri: Uri, mimeType: String) {
        deleteRequests.add(uri)

        when {
            // A type counted as an image is never counted again as a video; any other type goes to
            // the others count.
            MimeTypes.isImage(mimeType) -> photoCount += 1
            MimeTypes.isVideo(mimeType) -> videoCount += 1
            else -> otherCount += 1
        }

        saveDeleteState()
    }

    /**
     * A null stream does nothing and creates no file. Copies in 1024-byte chunks until read
     * returns 0 or -1, and closes both streams.
     */
    fun InputStream?.copyToFile(targetFile: File) {
        this?.use { input ->
            FileOutputStream(targetFile).use {
                val buffer = ByteArray(1024)
                var len: Int
                while (input.read(buffer).also { length -> len = length } > 0) {
                    it.write(buffer, 0, len)
                }
            }
        }
    }

    companion object {
        /**
         * Must match the code checked in handleDeleteResult.
         */
        private const val RC_DELETE_CONTENT = 9
        /**
         * A batch needs 2.5 times its size in free space.
         */
        private const val STORAGE_FREE_ALLOWANCE = 2.5

        private const val DELETE_REQUEST_STATE = "delete_requests_prefs"
        private const val DELETE_REQUESTS = "DELETE_REQUESTS"
        private const val COUNT_PHOTOS = "COUNT_PHOTOS"
        private const val COUNT_VIDEOS = "COUNT_VIDEOS"
        private const val COUNT_OTHERS = "COUNT_OTHERS"

        private val QUERY_COLUMNS = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DISPLAY_NAME)
    }
}
