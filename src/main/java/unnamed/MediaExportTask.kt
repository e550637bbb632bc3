/*
 * Exports a media file's stored content from the local cache into public external storage, and can
 * delete the source afterwards. doRun chooses the media to export: a live photo yields a photo and
 * a video file, and any other type yields its original media. Each file goes through exportToFile,
 * which checks free space and cache presence, picks a unique destination, then copies and hashes
 * the data. It then writes EXIF orientation for non-GIF images and scans the result. The first
 * result that is not a TaskSuccess is returned at once, and the rest of the export is skipped.
 */
package unnamed

import android.content.Context
import android.os.Environment
import android.os.StatFs
import androidx.exifinterface.media.ExifInterface
import com.galtetor.app.App
import com.galtetor.core.rewrite.media.model.Media
import com.galtetor.core.rewrite.media.model.MediaFile
import com.galtetor.core.utilities.FileUtils
import java.io.File
import java.io.IOException
import okio.sink

class LegacyFileExportTask(
    private val context: Context,
    override val id: String,
    override val isResumed: Boolean = false,
    override val mediaFile: MediaFile,
    override val batchId: String,
    override val deleteOnCompletion: Boolean,
) : MediaTransferItem(id, batchId, isResumed, mediaFile, deleteOnCompletion) {

    private val mediaDeleter: AlbumRepository4 = App.settings.albumRepository

    override fun doRun(): BatchRequest {
        if (mediaFile.type == MediaFileType.LIVE_PHOTO) {
            val filename = mediaFile.originalFilename
            // For a name "IMG.jpg" with extension "jpg", the parts become "IMG_photo.jpg" and
            // "IMG_video.mov". Note that replace swaps every occurrence of ".jpg" in the name.
            val extension = FileExtensions.extensionOf(filename)
            val photoMedia = mediaFile.mediaList.firstOrNull { it.type == MediaType.PHOTO }
                    ?: return TaskFailure(batchId, mediaFile.type, IllegalStateException("No photo media in live photo file"))
            val photoExportResult = exportToFile(mediaFile, photoMedia, filename.replace("." + extension, "_photo." + extension))
            if (photoExportResult !is TaskSuccess) {
                return photoExportResult
            }
            val videoMedia = mediaFile.mediaList.firstOrNull { it.type == MediaType.VIDEO }
                    ?: return TaskFailure(batchId, mediaFile.type, IllegalStateException("No video media in live photo file"))
            val videoExportResult = exportToFile(mediaFile, videoMedia, filename.replace("." + extension, "_video.mov"))
            // The video is exported only after the photo succeeded. A video failure is returned
            // while the exported photo stays on disk.
            if (videoExportResult !is TaskSuccess) {
                return videoExportResult
            }
        } else {
            val media = mediaFile.getOriginalMedia()
                    ?: return TaskFailure(batchId, mediaFile.type, IllegalStateException("No original media in media file"))
            val exportResult = exportToFile(mediaFile, media, mediaFile.originalFilename)
            if (exportResult !is TaskSuccess) {
                return exportResult
            }
        }

        // Runs only after all parts exported successfully. blockingGet waits on the countFiles
        // result before it is logged.
        if (deleteOnCompletion) {
            val deletedList = mediaDeleter.countFiles(listOf(mediaFile))
            Logger.log("Deleted ${deletedList.blockingGet()} ${mediaFile.type} with ID ${mediaFile.id} after export")
        }
        return TaskSuccess(batchId, mediaFile.type, elapsedMillis())
    }

    override fun recordFailure(analytics: Analytics, error: Throwable?) {
        // Nothing is tracked when no error is given.
        error?.let {
            analytics.track(AnalyticsEvents.EVENT_EXPORT_EXCEPTION,
                    "exception" to it.javaClass.name,
                    "message" to it.message,
                    "task type" to "legacy")
        }
    }

    private fun exportToFile(mediaFile: MediaFile, media: Media, originalFileName: String): BatchRequest {
        // The space check needs strictly more free bytes than the media size.
        if (!hasStorageSpace(media.dataSize)) {
            return TaskFailure(batchId, mediaFile.type, IllegalStateException("No storage space available"))
        }

        if (!MediaFileCache.hasFileOfType(context, mediaFile, media.type)) {
            return TaskFailure(batchId, mediaFile.type, IllegalStateException("Media file not on disk"))
        }
        // Images go to DCIM/Images, videos to DCIM/Videos, and every other MIME type goes to
        // Documents/Files.
        val publicDir = if (MimeTypes.isImage(media.mimeType) || MimeTypes.isVideo(media.mimeType)) {
            val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            File(directory, if (MimeTypes.isImage(media.mimeType)) "Images/" else "Videos/")
        } else {
            val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
            File(directory, "Files/")
        }

        val originalDestFile = File(publicDir, originalFileName)
        val destFile: File
        if (!originalDestFile.exists()) {
            destFile = originalDestFile
        } else {
            // Prefix a number to the filename until it is unique
            var file = File(publicDir, "1-" + originalDestFile.name)
            // If "a.jpg" and "1-a.jpg" both exist, the pre-increment makes the next try "2-a.jpg",
            // then "3-a.jpg", and so on.
            var index = 1
            while (file.exists()) {
                file = File(publicDir, (++index).toString() + "-" + originalDestFile.name)
            }
            destFile = file
        }

        Logger.log("Exporting ${mediaFile.id}:${media.type} to ${destFile.absolutePath}")
        try {
            FileUtils.ensureParentDir(destFile)
        } catch (e: IOException) {
            // A directory failure is retried while space remains and otherwise treated as a
            // permanent failure.
            return if (hasStorageSpace(media.dataSize)) {
                TaskRetry(batchId, mediaFile.type, e)
            } else {
                TaskFailure(batchId, mediaFile.type, IllegalStateException("No storage space available"))
            }
        }

        val replicaFile = MediaFileCache.getMediaFile(context, mediaFile, media.type)
        // Make sure the hash is what we expect
        val fileHash = MediaFileCache.copyAndHash(replicaFile, destFile.sink())
        // The hash is compared without regard to case. On a mismatch the partial copy is deleted,
        // so no bad file stays in the public folder.
        if (!fileHash.equals(media.localHash, true)) {
            Logger.log("Hash mismatch exporting file %s, computed = %s, expected = %s", "${mediaFile.id}:${media.type}", fileHash, media.localHash)
            destFile.delete()
            return if (hasStorageSpace(media.dataSize)) {
                TaskRetry(batchId, mediaFile.type, IllegalStateException("Exported file hash mismatch"))
            } else {
                TaskFailure(batchId, mediaFile.type, IllegalStateException("No storage space available"))
            }
        }

        if (MimeTypes.isImage(media.mimeType) && !MimeTypes.isGif(media.mimeType)) {
            try {
                val exif = ExifInterface(destFile)
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, mediaFile.getExifOrientation())
                exif.saveAttributes()
            } catch (e: Throwable) {
                // Writing the orientation is best effort; the export still succeeds
            }
        }

        Logger.log("Exported ${mediaFile.id}:${media.type} to ${destFile.absolutePath}")
        // The file is scanned only after the hash matched and the orientation step finished.
        scanFile(context, destFile)
        return TaskSuccess(batchId, mediaFile.type, elapsedMillis())
    }

    private fun hasStorageSpace(requiresSpaceInBytes: Long): Boolean {
        // Free space is measured on the external storage root, not on the chosen destination
        // folder.
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        return stat.availableBytes > requiresSpaceInBytes
    }

}
