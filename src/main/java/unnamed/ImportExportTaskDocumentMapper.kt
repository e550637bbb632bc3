package unnamed

import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.importexport.db.ImportExportTaskDocument

/** One import or export task of a batch. */
object ImportExportTaskDocumentMapper : DocumentModel<ImportExportTaskDocument> {
    override val modelType = ImportExportTask

    override val selectResults: Array<SelectResult> = arrayOf(
        SelectResult.property("id"),
        SelectResult.property("type"),
        SelectResult.property("uri"),
        SelectResult.property("filePath"),
        SelectResult.property("albumId"),
        SelectResult.property("vaultType"),
        SelectResult.property("batchId"),
        SelectResult.property("deleteOnCompletion"),
        SelectResult.property("mediaFileId"),
        SelectResult.property("size")
    )

    override fun fromReader(reader: KeyValueStore2) = ImportExportTaskDocument(
        id = reader.getString("id"),
        type = reader.getInt("type"),
        uri = reader.getStringOptional("uri"),
        filePath = reader.getStringOptional("filePath"),
        albumId = reader.getStringOptional("albumId"),
        vaultType = reader.getStringOptional("vaultType"),
        batchId = reader.getString("batchId"),
        deleteOnCompletion = reader.getBooleanOptional("deleteOnCompletion"),
        mediaFileId = reader.getStringOptional("mediaFileId"),
        size = reader.getLong("size")
    )

    override fun toMap(document: ImportExportTaskDocument): Map<String, Any?> = mapOf(
        "id" to document.id,
        "type" to document.type,
        "uri" to document.uri,
        "filePath" to document.filePath,
        "albumId" to document.albumId,
        "vaultType" to document.vaultType,
        "batchId" to document.batchId,
        "deleteOnCompletion" to document.deleteOnCompletion,
        "mediaFileId" to document.mediaFileId,
        "size" to document.size
    )
}
