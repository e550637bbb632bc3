/*
 * Exports one media file's content into the device MediaStore as a task whose result is a
 * BatchRequest, either TaskSuccess or TaskFailure. doRun chooses what to export: a live photo
 * writes its photo part and its video part as two entries with suffixed names, while any other
 * type writes its original media under the original filename. The first result that is not a
 * success is returned at once. exportToMediaStore checks the cached media, picks the image or
 * video collection from the MIME type, finds a free display name, inserts a row and copies the
 * bytes. It then writes the EXIF orientation for non-GIF images and clears the pending flag. After
 * every export succeeds, and only when deleteOnCompletion is set, doRun calls
 * repository.countFiles and logs the result.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import com.galtetor.app.App
import com.galtetor.core.rewrite.media.model.Media
import com.galtetor.core.rewrite.media.model.MediaFile
import com.galtetor.core.utilities.FileUtils

open class MediaExportTask2 constructor(
    private val context: Context,
    override val id: String,
    override val isResumed: Boolean = false,
    override val mediaFile: MediaFile,
    override val batchId: String,
    override val deleteOnCompletion: Boolean
) : MediaTransferItem(id, batchId, isResumed, mediaFile, deleteOnCompletion) {

    /**
     * Read from App.settings when the task is built; doRun uses it only in the deleteOnCompletion
     * step.
     */
    private val repository: AlbumRepository4 = App.settings.albumRepository

    /** The kind of export the failure analytics name. */
    protected open val taskType = "media"

    override fun doRun(): BatchRequest {
        if (mediaFile.type == MediaType3.LIVE_PHOTO) {
            val fileName = mediaFile.originalFilename
            val extension = FileExtensions.getExtension(fileName)

            val photoMedia = mediaFile.mediaList.firstOrNull { it.type == MediaType2.PHOTO }
                ?: return TaskFailure(batchId, mediaFile.type, IllegalStateException("No photo media in live photo file"))

            // If getExtension gives "heic" for "IMG_1.heic", this yields "IMG_1_photo.heic";
            // replace changes every ".heic" in the name, not just the last one.
            val photoFilename = fileName.replace(".$extension", "_photo.$extension")
            // The result is returned only when it is not a TaskSuccess, so a failed photo export
            // stops here and the video is never attempted.
            exportToMediaStore(mediaFile, photoMedia, photoFilename).takeIf { it !is TaskSuccess }?.let { return it }

            val videoMedia = mediaFile.mediaList.firstOrNull { it.type == MediaType2.VIDEO }
                ?: return TaskFailure(batchId, mediaFile.type, IllegalStateException("No video media in live photo file"))

            // The video name always ends in "_video.mov" whatever the source extension, so
            // "IMG_1.heic" becomes "IMG_1_video.mov".
            val videoFileName = fileName.replace(".$extension", "_video.mov")
            exportToMediaStore(mediaFile, videoMedia, videoFileName).takeIf { it !is TaskSuccess }?.let { return it }
        } else {
            val originalMedia = mediaFile.getOriginalMedia()
                ?: return TaskFailure(batchId, mediaFile.type, IllegalStateException("No original media in media file"))
            exportToMediaStore(mediaFile, originalMedia, mediaFile.originalFilename).takeIf { it !is TaskSuccess }?.let { return it }
        }
        ErrorLogger.log("${mediaFile.type} file exported: ${mediaFile.id}")
        if (deleteOnCompletion) {
            // blockingGet holds this thread until the repository emits, and an error from it
            // throws out of doRun.
            val count = repository.countFiles(listOf(mediaFile)).blockingGet()
            ErrorLogger.log("Deleted $count ${mediaFile.type} with ID ${mediaFile.id} after export")
        }
        return TaskSuccess(batchId, mediaFile.type, elapsedMillis())
    }

    /**
     * Nothing is tracked when error is null; subclasses change the "task type" value by overriding
     * taskType.
     */
    override fun recordFailure(analytics: Analytics, error: Throwable?) {
        error?.let {
            analytics.track(
                AnalyticsEvents.sysExportException,
                "exception" to error.javaClass.name,
                "message" to error.message,
                "task type" to taskType
            )
        }
    }

    protected open fun exportToMediaStore(mediaFile: MediaFile, media: Media, fileName: String): BatchRequest {
        val mimeType = media.mimeType
        // A false result from the cache check is always reported as missing storage space, and no
        // MediaStore row is created.
        if (!MediaFileCache.verifyMedia(context, mediaFile.id, media, mediaFile.isLegacyMigrated)) {
            return TaskFailure(batchId, mediaFile.type, IllegalStateException("No storage space available"))
        }
        // Video is tested before image, and any other MIME type fails before anything is inserted.
        val externalContentUri = if (MimeTypes.isVideo(mimeType)) {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        } else if (MimeTypes.isImage(mimeType)) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            return TaskFailure(batchId, mediaFile.type, IllegalStateException("Media type not supported for media export: $mimeType"))
        }
        var newFileName = fileName
        var i = 0
        // The prefix is always applied to the original name rather than stacked, so "a.jpg" goes
        // to "1_a.jpg", then "2_a.jpg"; each step queries only the chosen collection.
        while (existsInMediaStore(externalContentUri, newFileName)) {
            newFileName = "${++i}_$fileName"
        }

        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, newFileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            // When isR() holds, the row is inserted as pending and is only marked finished at the
            // end of this method.
            if (isR()) put(MediaStore.MediaColumns.IS_PENDING, true)
        }
        val item = resolver.insert(externalContentUri, values)
            ?: return TaskFailure(batchId, mediaFile.type, IllegalStateException("Export URI insertion failed"))

        val exportStream = resolver.openOutputStream(item)

        // Copy file contents
        val sourceFile = MediaFileCache.getMediaFile(context, mediaFile, media.type)
        // Copy and change notification share one runCatching, so a failure in either removes the
        // inserted row; an error from that delete is ignored.
        val copyError: Throwable? = runCatching {
            FileUtils.copyFileTo(sourceFile, exportStream)
            notifyContentChanged(resolver, item)
        }.exceptionOrNull()
        if (copyError != null) {
            runCatching { resolver.delete(item, null, null) }
            return TaskFailure(batchId, mediaFile.type, copyError)
        }

        // If image, fix EXIF rotation
        if (MimeTypes.isImage(mimeType) && !MimeTypes.isGif(mimeType)) {
            // EXIF errors are swallowed, so the export still succeeds with the copied orientation
            // left unchanged.
            kotlin.runCatching {
                resolver.openFileDescriptor(item, "rw")?.use {
                    val exif = ExifInterface(it.fileDescriptor)
                    // The orientation comes from mediaFile and overwrites whatever tag the copied
                    // file already had.
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, mediaFile.getExifOrientation())
                    exif.saveAttributes()
                }
            }
        }

        // Runs after the EXIF write, so the entry stops being pending only once its bytes and
        // orientation are final.
        if (isR()) {
            val updateValues = ContentValues().apply {
                put(MediaStore.MediaColumns.IS_PENDING, false)
            }
            resolver.update(item, updateValues, null)
        }
        return TaskSuccess(batchId, mediaFile.type, elapsedMillis())
    }

    /**
     * Matches DISPLAY_NAME exactly and reads only _ID; true when at least one row exists, and a
     * null cursor counts as not existing.
     */
    private fun existsInMediaStore(contentUri: Uri, fileName: String): Boolean {
        return context.contentResolver
            .query(contentUri, arrayOf(MediaStore.MediaColumns._ID), "${MediaStore.MediaColumns.DISPLAY_NAME} = ?", arrayOf(fileName), null)
            ?.use { it.moveToFirst() } ?: false
    }
}
