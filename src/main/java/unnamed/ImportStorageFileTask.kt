/*
 * Imports one local file into a folder of a storage manifest as a background task. The constructor
 * stores the folder, path, delete flag and optional content URI in the task metadata, and the map
 * constructor reads them back to rebuild the task. run calls importFile, which checks its inputs,
 * settles the MIME type and copies the source into the first of three temp files. It then reads
 * width and height from the PDF's first page, the video metadata or the image header, writes
 * thumbnail and preview variants, and adds one entry to the manifest while holding its lock. After
 * success it may delete the source file and its content URI; the temp files are always removed in
 * a finally block.
 */
package unnamed

import android.app.RecoverableSecurityException
import android.content.ContentResolver
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import androidx.exifinterface.media.ExifInterface
import com.galtetor.app.App
import com.galtetor.app.service.ImportExportService
import com.galtetor.core.utilities.FileUtils
import com.radaee.pdf.Document
import java.io.File
import java.io.IOException

class ImportStorageFileTask : BaseTask {

    /**
     * Lazy, so the store is created only when importFile first asks about migration eligibility,
     * which happens after the input checks and the dimension step have passed.
     */
    private val repository: ScopedStorageMigrationManager by lazy { App.session.createAccountStore() }
    private val folder: String?
    private val file: File?
    private val deleteOnImport: Boolean
    /**
     * Public so callers can see the provider entry that backs the source; after a successful
     * import with deleteOnImport set, that entry is deleted as well.
     */
    val contentUri: Uri?
    private val contentResolver: ContentResolver

    /**
     * Assigned only inside importFile after the input checks pass, so cleanup must test
     * isInitialized before it touches any of these files.
     */
    private lateinit var tempFullResolution: File
    private lateinit var tempPreview: File
    private lateinit var tempThumbnail: File

    /**
     * Set by the manifest's importFile; cleanup(true) uses it to remove that record again.
     */
    private var importResult: AlbumRecord? = null

    /**
     * Only resolveSourceLabel assigns this, and in this class it is called only when deleting the
     * source or its content URI fails.
     */
    var sourceLabel: String? = null
        private set

    @JvmOverloads
    internal constructor(manifestId: String, folderId: String, file: File, deleteOnCompletion: Boolean, contentUri: Uri? = null) : super(manifestId) {
        this.folder = folderId
        this.file = file
        this.deleteOnImport = deleteOnCompletion
        this.contentUri = contentUri
        contentResolver = App.instance.contentResolver

        // These keys are the same ones the map constructor reads back, and every value is stored
        // as a string, so the flag is written with toString and parsed with parseBoolean.
        metadata()["folder"] = folderId
        metadata()["path"] = file.absolutePath
        metadata()["deleteOnImport"] = deleteOnCompletion.toString()
        contentUri?.let {
            metadata()["contentUri"] = it.toString()
        }
    }

    /**
     * If a key is missing, folder, file or contentUri stays null, and importFile rejects a null
     * folder or file by throwing. parseBoolean returns false for null, so a missing flag keeps the
     * source.
     */
    constructor(data: Map<Long, Any?>) : super(data) {
        val folder = this.metadata()["folder"] as String?
        val path = this.metadata()["path"] as String?
        val deleteOnImport = this.metadata()["deleteOnImport"] as String?
        val contentUri = this.metadata()["contentUri"] as String?

        this.folder = folder
        this.file = path?.let { File(it) }
        this.deleteOnImport = java.lang.Boolean.parseBoolean(deleteOnImport)
        this.contentUri = contentUri?.let { Uri.parse(it) }
        contentResolver = App.instance.contentResolver
    }

    override fun getTaskName(): String {
        return "ImportStorageFileTask"
    }

    /**
     * Resolves the provider authority to an app name
     */
    fun resolveSourceLabel(uri: Uri?) {
        // Check if we've already resolved the source
        if (sourceLabel != null) {
            // The first label that is resolved wins, and later calls leave it unchanged.
            return
        }

        // This default is kept when uri is null, when it has no authority, or when no provider or
        // label is found for that authority.
        var label = "ks-sdcard"

        // If the uri passed is null, assume it's from the sdcard
        if (uri == null) {
            sourceLabel = label
            return
        }

        // Otherwise, check which app it came from
        val packageManager = App.instance.packageManager
        val authority = uri.authority
        // resolveContentProvider returns null when no provider matches, and the null-safe chain
        // below then keeps the default label.
        val info = authority?.let { packageManager.resolveContentProvider(authority, 0) }
        info?.applicationInfo?.loadLabel(packageManager)?.toString()?.let {
            label = it
        }

        sourceLabel = label
    }

    /**
     * Only IOException is caught here. It comes from the input checks or from creating and copying
     * the temp files, and cleanup(false) then deletes any temp files without touching the
     * manifest.
     */
    override fun run() {
        try {
            importFile()
        } catch (e: IOException) {
            // There was an error, clean up and mark task complete
            cleanup(false)
            complete(false)
        }
    }

    @Throws(IOException::class)
    private fun importFile() {
        // Each failed check throws, so run cleans up and completes the task with false.
        if (manifest == null) {
            Logger.ErrorLogger.warn("No manifest, cannot import file")
            throw IOException("No manifest found")
        }

        if (folder == null) {
            Logger.ErrorLogger.warn("No folder, cannot import file")
            throw IOException("Folder not found")
        }

        if (file == null || !file.isFile) {
            Logger.ErrorLogger.warn("Non-existent file, cannot import (file=$file)")
            throw IOException("File not found, or file did not exist, or file was a directory")
        }

        // Import the file
        val fileSpec = FileSpec.fromFile(file)
        var mimeType = MimeTypes.fromPath(file.absolutePath)
        if ("*/*" == mimeType) {
            file.inputStream().use {
                mimeType = MimeSniffer.detectStreamMimeType(it)
            }
        }
        val isPdf = MimeTypes.isPdf(mimeType)
        val isVideo = MimeTypes.isVideo(mimeType)
        var orientation = 0
        if (MimeTypes.isImage(mimeType)) {
            try {
                // Orientation stays 0 when the tag is absent, and also when parsing malformed EXIF
                // overflows the stack.
                orientation = ExifInterface(file.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
            } catch (e: StackOverflowError) {
                // Keep the default orientation
            }
        }

        val tempDirectory = App.accountStore.getImportDirectory()
        // All three temp files share the import directory and prefix; createTempFile gives each
        // one a unique name.
        tempFullResolution = File.createTempFile("ks-tmp-", ".tmp", tempDirectory)
        tempPreview = File.createTempFile("ks-tmp-", ".tmp", tempDirectory)
        tempThumbnail = File.createTempFile("ks-tmp-", ".tmp", tempDirectory)

        // The source is copied, not moved, into the full-resolution temp file, so later steps
        // that read through `file` still find it at that path.
        FileUtils.copyFile(file, tempFullResolution)

        try {
            var w = 0
            var h = 0
            var shouldContinue = true
            if (isPdf) {
                try {
                    FileBackedPdfStream(file.absolutePath).use { stream ->
                        stream.open()
                        // Dimensions come from page 0, and the document is closed inside map
                        // before blockingGet returns the rect.
                        val rect = PdfSdk.openDocumentSingle(stream)
                                .map { document -> pageRect(document).also { document.Close() } }
                                .blockingGet()
                        w = rect.width()
                        h = rect.height()
                    }
                } catch (e: Exception) {
                    // A PDF that can't be read completes the task as failed without throwing.
                    // shouldContinue then skips the manifest step, and only the finally block
                    // runs.
                    Logger.ErrorLogger.error(e, "Unable to import pdf")
                    shouldContinue = false
                    complete(false)
                }
            } else if (isVideo) {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(App.instance, Uri.fromFile(file))
                    val widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    val heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)

                    // Missing width or height metadata gives 0, while a non-numeric value throws
                    // NumberFormatException and fails the task.
                    w = widthString?.toInt() ?: 0
                    h = heightString?.toInt() ?: 0

                    metadata()["is-video"] = true.toString()
                } catch (e: NumberFormatException) {
                    Logger.ErrorLogger.error(e, "Unable to import video, unable determine video dimensions: ${e.localizedMessage}")
                    shouldContinue = false
                    complete(false)
                } catch (e: IllegalArgumentException) {
                    Logger.ErrorLogger.error(e, "Unable to import video, invalid uri: ${Uri.fromFile(file)}")
                    shouldContinue = false
                    complete(false)
                } catch (e: RuntimeException) {
                    Logger.ErrorLogger.error(e, "Unable to import video, invalid uri: ${Uri.fromFile(file)}")
                    shouldContinue = false
                    complete(false)
                } finally {
                    // Runs on both success and failure, so the retriever is released either way.
                    retriever.release()
                }
            } else {
                // Anything that is neither a PDF nor a video, including a type that is still
                // unknown, is read as an image header for its dimensions.
                file.inputStream().use {
                    val rect = Bitmaps.readDimensions(it)
                    w = rect.width()
                    h = rect.height()
                }
            }

            if (shouldContinue) {
                Logger.ErrorLogger.debug("Decoded dimensions $w x $h, pdf? $isPdf video? $isVideo")
                // When the store is eligible, the variant sizes and checksums are collected as
                // rewrite data. If any one of the four is null, for example when the preview file
                // is left empty, missingMetadata becomes null.
                val missingMetadata = if (repository.isEligibleForMigration()) {
                    val generator = ThumbnailUtil

                    val thumbnailMimeType = generator.generateImageSize(
                            source = file,
                            destination = tempThumbnail,
                            width = w,
                            height = h,
                            type = MediaVariant.THUMBNAIL,
                            mimeType = mimeType
                    )?.let { android.util.Size(it.width, it.height) }

                    // An empty thumbnail file gets no checksum, which makes missingMetadata null
                    // below.
                    val thumbChecksum = if (tempThumbnail.length() > 0) {
                        FileChecksum.FileChecksumBuilder(tempThumbnail).build()
                    } else {
                        null
                    }

                    val previewMimeType = generator.generateImageSize(
                            source = file,
                            destination = tempPreview,
                            width = w,
                            height = h,
                            type = MediaVariant.PREVIEW,
                            mimeType = mimeType
                    )?.let { android.util.Size(it.width, it.height) }

                    val previewChecksum = if (tempPreview.length() > 0) {
                        FileChecksum.FileChecksumBuilder(tempPreview).build()
                    } else {
                        null
                    }

                    if (thumbnailMimeType == null || thumbChecksum == null || previewMimeType == null || previewChecksum == null) {
                        null
                    } else {
                        MissingMetadata.create(
                                thumbType = thumbnailMimeType,
                                thumbChecksum = thumbChecksum,
                                thumbAssetSize = tempThumbnail.length(),
                                previewType = previewMimeType,
                                previewChecksum = previewChecksum,
                                previewAssetSize = tempPreview.length()
                        )
                    }
                } else {
                    // In this branch the variants are written without collecting their sizes, and
                    // the entry's rewriteData is null.
                    ThumbnailUtil.generateToFile(
                            source = file,
                            destination = tempThumbnail,
                            width = w,
                            height = h,
                            type = MediaVariant.THUMBNAIL,
                            mimeType = mimeType
                    )

                    ThumbnailUtil.generateToFile(
                            source = file,
                            destination = tempPreview,
                            width = w,
                            height = h,
                            type = MediaVariant.PREVIEW,
                            mimeType = mimeType
                    )

                    null
                }

                // This flag keeps a failure after complete(true), such as one while deleting the
                // source, from removing the record that was just imported and reporting a second,
                // failed completion.
                var completed = false
                try {
                    val m = manifest!!.blockingGet()
                    // The update holds the manifest's lock and sits between beginUpdate and
                    // endUpdate; the inner finally makes sure endUpdate still runs if importFile
                    // throws.
                    synchronized(m.lock) {
                        m.beginUpdate(true, 10021)
                        try {
                            // The hash comes from the FileSpec built from the source before the
                            // copy.
                            val checksum = fileSpec.hash

                            val entry = StorageManifest.SourceData(
                                    original = tempFullResolution,
                                    preview = tempPreview,
                                    thumbnail = tempThumbnail,
                                    hash = checksum,
                                    exifOrientation = orientation,
                                    widthInPixels = w,
                                    heightInPixels = h,
                                    spaceSaverDownloadTime = System.currentTimeMillis() / 1000L,
                                    mimeType = mimeType,
                                    rewriteData = missingMetadata
                            )

                            // The entry is added under the source file's own name.
                            importResult = m.importFile(folder, file.name, listOf(entry))
                        } finally {
                            m.endUpdate(null)
                        }
                    }

                    Logger.ErrorLogger.info("Import successful: manifest=${m.manifestId} folder=$folder")
                    complete(true)
                    completed = true

                    // Additional cleanup
                    // - Delete original
                    if (deleteOnImport) {
                        Logger.ErrorLogger.verbose("Import successful, deleting source file $file")
                        try {
                            // A false result from delete is not an error; only the parent
                            // directory is sent with the analytics event.
                            if (!file.delete()) {
                                App.appConfig.trackEvent(AnalyticsEvents.sysImportCouldntDeleteSource,
                                        "path" to file.parentFile?.absolutePath)
                            }
                        } catch (e: SecurityException) {
                            // A SecurityException here does not fail the import; it only records
                            // where the source came from.
                            resolveSourceLabel(contentUri)
                        }

                        // The provider's entry is deleted too, and observers of that URI are
                        // notified.
                        contentUri?.let { contentUri ->
                            try {
                                contentResolver.delete(contentUri, null, null)
                                contentResolver.notifyChange(contentUri, null)
                            } catch (e: Exception) {
                                // From Android 11 on, a RecoverableSecurityException is passed to
                                // the service so that the delete can be requested again. Any other
                                // error only resolves the source label.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                        && e is RecoverableSecurityException) {
                                    ImportExportService.requestDelete(App.instance, contentUri)
                                } else {
                                    resolveSourceLabel(contentUri)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.ErrorLogger.error(e, "Failed to import image")
                    // The record is removed and failure reported only when complete(true) has not
                    // already run.
                    if (!completed) {
                        cleanup(true)
                        complete(false)
                    }
                }
            }
        } finally {
            // Runs after success, after a failed dimension step and after a manifest failure;
            // deleting a file that cleanup already removed just returns false.
            deleteTemp(tempFullResolution)
            deleteTemp(tempPreview)
            deleteTemp(tempThumbnail)
        }
    }

    /** Undoes a failed import: its temp files and, when [imported], the file record it added. */
    private fun cleanup(imported: Boolean) {
        // The isInitialized checks matter when createTempFile throws partway, for example after
        // only the first file exists.
        if (this::tempFullResolution.isInitialized) deleteTemp(tempFullResolution)
        if (this::tempPreview.isInitialized) deleteTemp(tempPreview)
        if (this::tempThumbnail.isInitialized) deleteTemp(tempThumbnail)
        // Only called with true after the manifest step has thrown; blockingGet waits for the
        // manifest before the record is removed.
        if (imported) importResult?.let { manifest?.blockingGet()?.removeFileRecord(it) }
    }

    companion object {
        /**
         * Accepts null, and the result of delete is ignored.
         */
        private fun deleteTemp(file: File?) {
            file?.delete()
        }

        /**
         * Uses page 0 only; the page size is truncated by toInt, so a width of 612.9 becomes 612.
         */
        private fun pageRect(doc: Document) =
                Rect(0, 0, doc.GetPageWidth(0).toInt(), doc.GetPageHeight(0).toInt())
    }
}
