package unnamed

import android.content.Context
import android.net.Uri
import com.couchbase.lite.Expression
import com.galtetor.core.rewrite.import_.ImportFile
import com.galtetor.core.rewrite.importexport.db.ImportExportTaskDocument

/**
 * Keeps the pending import and export tasks, and each batch's analytics, in the import/export
 * database, so that tasks left unfinished when the app stopped are run again (reloaded tasks are
 * marked resumed).
 *
 * The controller calls [addTask] once a task has left the queue (done or failed), so its stored
 * document is deleted there; [saveTasks] stores tasks as they are queued.
 */
class ImportExportTaskStore(
    private val context: Context,
    private val db: ImportExportDbSetup,
    private val mediaRepository: AlbumRepository4,
) : AnalyticsStorage {

    private companion object {
        const val TYPE_IMPORT = 0
        const val TYPE_EXPORT = 1
        const val TYPE_DOCUMENT_EXPORT = 2
        const val TYPE_LEGACY_EXPORT = 3
        const val TASK_IMPORT = "import"
        const val TASK_EXPORT = "export"
    }

    /** The stored source of a reloaded batch: only its name is kept. */
    private class StoredSource(from: String) : NamedItem(from)

    /** A new id for a task. */
    override fun getBatchId(): String = DocumentStore.randomId()

    override fun saveTasks(tasks: List<RetryableTask>) {
        tasks.mapNotNull(::toDocument).forEach { db.put(it) }
    }

    override fun addTask(task: RetryableTask) {
        db.delete(task.id)
    }

    override fun getTasks(): List<RetryableTask> {
        val documents = CouchbaseQueries.fetchListSingle(
            db, db.queryAll(ImportExportTaskDocument::class.java), ImportExportTaskDocument::class.java
        ).blockingGet()
        return documents.mapNotNull { document ->
            runCatching { fromDocument(document) }
                .onFailure { Logger2.logError(it, "Dropping a stored import/export task") }
                .getOrNull()
                .also { if (it == null) db.delete(document.id) }
        }
    }

    override fun saveAnalytics(analytics: ImportExportAnalytics) {
        db.put(
            ImportExportAnalyticsDocument(
                id = analytics.batchId,
                source = analytics.source.from,
                taskType = if (analytics.taskType == ExportTaskType) TASK_EXPORT else TASK_IMPORT,
                selectionCount = analytics.selectionCount,
                photoCount = analytics.photoCount,
                videoCount = analytics.videoCount,
                documentCount = analytics.documentCount,
                failedCount = analytics.failedCount,
                totalTimeTaken = analytics.totalTimeTaken,
                failureReasons = analytics.failureReasons.joinToString("\n"),
                isShared = analytics.isShared,
            )
        )
    }

    override fun getAnalytics(): List<ImportExportAnalytics> {
        val documents = CouchbaseQueries.fetchListSingle(
            db, db.queryAll(ImportExportAnalyticsDocument::class.java), ImportExportAnalyticsDocument::class.java
        ).blockingGet()
        return documents.map { document ->
            ImportExportAnalytics(
                batchId = document.id,
                source = StoredSource(document.source),
                taskType = if (document.taskType == TASK_EXPORT) ExportTaskType else ImportTaskType,
                selectionCount = document.selectionCount,
                photoCount = document.photoCount,
                videoCount = document.videoCount,
                documentCount = document.documentCount,
                failedCount = document.failedCount,
                totalTimeTaken = document.totalTimeTaken,
                failureReasons = document.failureReasons.split("\n").filter { it.isNotEmpty() }.toCollection(LinkedHashSet()),
                isShared = document.isShared,
            )
        }
    }

    /** Forgets the batch: its analytics and any task of it still stored. */
    override fun deleteBatch(batchId: String) {
        db.delete(batchId)
        CouchbaseQueries.fetchListSingle(
            db,
            db.queryAllWhere(ImportExportTaskDocument::class.java) { Expression.property("batchId").equalTo(Expression.string(batchId)) },
            ImportExportTaskDocument::class.java
        ).blockingGet().forEach { db.delete(it.id) }
    }

    private fun toDocument(task: RetryableTask): ImportExportTaskDocument? = when (task) {
        is FileImportTask -> ImportExportTaskDocument(
            id = task.id, type = TYPE_IMPORT, batchId = task.batchId,
            uri = task.importFile.uri, filePath = task.importFile.filePath, size = task.importFile.size,
            mediaFileId = task.importFile.mediaFileId, albumId = task.targetAlbumId,
            vaultType = task.fallbackVaultType.name, deleteOnCompletion = task.deleteOnCompletion,
        )
        is UriImportTask -> ImportExportTaskDocument(
            id = task.id, type = TYPE_DOCUMENT_EXPORT, batchId = task.batchId, uri = task.treeUri?.toString(),
            mediaFileId = task.mediaFile.id, deleteOnCompletion = task.deleteOnCompletion,
        )
        is MediaExportTask2 -> ImportExportTaskDocument(
            id = task.id, type = TYPE_EXPORT, batchId = task.batchId,
            mediaFileId = task.mediaFile.id, deleteOnCompletion = task.deleteOnCompletion,
        )
        is LegacyFileExportTask -> ImportExportTaskDocument(
            id = task.id, type = TYPE_LEGACY_EXPORT, batchId = task.batchId,
            mediaFileId = task.mediaFile.id, deleteOnCompletion = task.deleteOnCompletion,
        )
        else -> null
    }

    private fun fromDocument(document: ImportExportTaskDocument): RetryableTask {
        val deleteOnCompletion = document.deleteOnCompletion ?: false
        if (document.type == TYPE_IMPORT) {
            return FileImportTask(
                context, document.id, isResumed = true,
                importFile = ImportFile(checkNotNull(document.uri), document.filePath, document.size, document.mediaFileId),
                targetAlbumId = checkNotNull(document.albumId),
                fallbackVaultType = document.vaultType?.let { DecoyMode.valueOf(it) } ?: DecoyMode.REAL,
                deleteOnCompletion = deleteOnCompletion,
                batchId = document.batchId,
            )
        }
        val mediaFile = mediaRepository.getMediaFile(checkNotNull(document.mediaFileId)).blockingGet()
        return when (document.type) {
            TYPE_DOCUMENT_EXPORT -> UriImportTask(
                context, document.id, isResumed = true, mediaFile = mediaFile,
                treeUri = document.uri?.let(Uri::parse), deleteOnCompletion = deleteOnCompletion, batchId = document.batchId,
            )
            TYPE_LEGACY_EXPORT -> LegacyFileExportTask(
                context, document.id, isResumed = true, mediaFile = mediaFile,
                batchId = document.batchId, deleteOnCompletion = deleteOnCompletion,
            )
            else -> MediaExportTask2(
                context, document.id, isResumed = true, mediaFile = mediaFile,
                batchId = document.batchId, deleteOnCompletion = deleteOnCompletion,
            )
        }
    }
}
