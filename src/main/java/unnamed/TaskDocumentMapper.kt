/*
 * Maps import/export analytics documents to and from a document store: it lists the columns to
 * select in queries, builds documents from a reader, and turns them back into maps for writing.
 */
package unnamed

import com.couchbase.lite.SelectResult

/**
 * Singleton mapper bound to the ImportExportAnalytics2 model type.
 */
object TaskDocumentMapper : DocumentModel<ImportExportAnalyticsDocument> {
    override val modelType: ModelType = ImportExportAnalytics2

    /**
     * Column names here must match the keys read in fromReader and written in toMap, or queries
     * return fields the mapper never reads.
     */
    private val selectColumns = arrayOf(
        SelectResult.property("id"),
        SelectResult.property("source"),
        SelectResult.property("taskType"),
        SelectResult.property("selectionCount"),
        SelectResult.property("photoCount"),
        SelectResult.property("videoCount"),
        SelectResult.property("documentCount"),
        SelectResult.property("failedCount"),
        SelectResult.property("totalTimeTaken"),
        SelectResult.property("failureReasons"),
        SelectResult.property("isShared")
    )

    /**
     * Reads each field by the same name it is stored under; totalTimeTaken is read as a long, the
     * counts as ints.
     */
    override fun fromReader(reader: DocumentReader) = ImportExportAnalyticsDocument(
        id = reader.getString("id"),
        source = reader.getString("source"),
        taskType = reader.getString("taskType"),
        selectionCount = reader.getInt("selectionCount"),
        photoCount = reader.getInt("photoCount"),
        videoCount = reader.getInt("videoCount"),
        documentCount = reader.getInt("documentCount"),
        failedCount = reader.getInt("failedCount"),
        totalTimeTaken = reader.getLong("totalTimeTaken"),
        failureReasons = reader.getString("failureReasons"),
        isShared = reader.getBoolean("isShared")
    )

    /**
     * Keys mirror fromReader, so a document written here reads back with the same field values.
     */
    override fun toMap(document: ImportExportAnalyticsDocument): Map<String, Any?> {
        return mapOf(
            "id" to document.id,
            "source" to document.source,
            "taskType" to document.taskType,
            "selectionCount" to document.selectionCount,
            "photoCount" to document.photoCount,
            "videoCount" to document.videoCount,
            "documentCount" to document.documentCount,
            "failedCount" to document.failedCount,
            "totalTimeTaken" to document.totalTimeTaken,
            "failureReasons" to document.failureReasons,
            "isShared" to document.isShared
        )
    }

    /**
     * Returns the same shared array on every read.
     */
    override val selectResults: Array<SelectResult> get() = selectColumns
}
