package unnamed

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import com.galtetor.core.rewrite.media.model.Media
import com.galtetor.core.rewrite.media.model.MediaFile
import com.galtetor.core.utilities.FileUtils

/**
 * Exports a document (a file that is neither image nor video) into the folder tree the user
 * picked, and optionally deletes the source once it is written.
 */
class UriImportTask(
    private val context: Context,
    id: String,
    isResumed: Boolean = false,
    mediaFile: MediaFile,
    val treeUri: Uri?,
    deleteOnCompletion: Boolean,
    batchId: String
) : MediaExportTask2(context, id, isResumed, mediaFile, batchId, deleteOnCompletion) {

    override val taskType get() = "document"

    /** Writes the file as a new document in the picked folder tree (in place of the media store). */
    override fun exportToMediaStore(mediaFile: MediaFile, media: Media, fileName: String): BatchRequest {
        val tree = treeUri ?: return TaskFailure(batchId, mediaFile.type, IllegalStateException("No export folder picked"))
        if (!MediaFileCache.hasFileOfType(context, mediaFile, media.type)) {
            return TaskFailure(batchId, mediaFile.type, IllegalStateException("Media file not on disk"))
        }
        val resolver = context.contentResolver
        val folder = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))
        val document = runCatching {
            DocumentsContract.createDocument(resolver, folder, media.mimeType, fileName)
        }.getOrNull() ?: return TaskRetry(batchId, mediaFile.type, IllegalStateException("Export document creation failed"))

        val copyError = runCatching {
            FileUtils.copyFileTo(MediaFileCache.getMediaFile(context, mediaFile, media.type), resolver.openOutputStream(document))
            notifyContentChanged(resolver, document)
        }.exceptionOrNull()
        if (copyError != null) {
            return TaskFailure(batchId, mediaFile.type, copyError)
        }
        return TaskSuccess(batchId, mediaFile.type, elapsedMillis())
    }
}
