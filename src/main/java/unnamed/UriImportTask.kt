package unnamed

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import com.galtetor.app.App
import com.galtetor.core.rewrite.media.model.MediaFile
import com.galtetor.core.utilities.FileUtils

/**
 * Exports a document (a file that is neither image nor video) into the folder tree the user
 * picked, and optionally deletes the source once it is written.
 */
class UriImportTask(
    private val context: Context,
    override val id: String,
    override val isResumed: Boolean = false,
    override val mediaFile: MediaFile,
    val treeUri: Uri?,
    override val deleteOnCompletion: Boolean,
    override val batchId: String
) : MediaTransferItem(id, batchId, isResumed, mediaFile, deleteOnCompletion) {

    private val repository: AlbumRepository4 = App.settings.albumRepository

    override fun doRun(): BatchRequest {
        val media = mediaFile.getOriginalMedia()
            ?: return TaskFailure(batchId, mediaFile.type, IllegalStateException("No original media in media file"))
        val tree = treeUri ?: return TaskFailure(batchId, mediaFile.type, IllegalStateException("No export folder picked"))
        if (!MediaFileCache.hasFileOfType(context, mediaFile, media.type)) {
            return TaskFailure(batchId, mediaFile.type, IllegalStateException("Media file not on disk"))
        }
        val resolver = context.contentResolver
        val folder = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))
        val document = runCatching {
            DocumentsContract.createDocument(resolver, folder, media.mimeType, mediaFile.originalFilename)
        }.getOrNull() ?: return TaskRetry(batchId, mediaFile.type, IllegalStateException("Export document creation failed"))

        val copyError = runCatching {
            FileUtils.copyFileTo(MediaFileCache.getMediaFile(context, mediaFile, media.type), resolver.openOutputStream(document))
            notifyContentChanged(resolver, document)
        }.exceptionOrNull()
        if (copyError != null) {
            return TaskFailure(batchId, mediaFile.type, copyError)
        }

        if (deleteOnCompletion) {
            val count = repository.countFiles(listOf(mediaFile)).blockingGet()
            ErrorLogger.log("Deleted $count ${mediaFile.type} with ID ${mediaFile.id} after export")
        }
        return TaskSuccess(batchId, mediaFile.type, elapsedMillis())
    }

    override fun recordFailure(analytics: Analytics, error: Throwable?) {
        error?.let {
            analytics.track(
                AnalyticsEvents.sysExportException,
                "exception" to it.javaClass.name,
                "message" to it.message,
                "task type" to "document"
            )
        }
    }
}
