/*
 * Converts FileOrderDocument to and from Couchbase Lite key-value form using the same six property
 * keys throughout. selectResults lists those keys for a query, fromReader builds a document from a
 * reader over them, and toMap writes them back. fromMap and isValidMap hand the work to
 * DocumentModel.Helpers, passing this mapper.
 */
package unnamed

import com.couchbase.lite.MutableArray
import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.FileOrderDocument

internal object FileOrderDocumentMapper : DocumentModel<FileOrderDocument>
{
    override val modelType: ItemType = FileOrder
    override val selectResults: Array<SelectResult> = arrayOf(
        SelectResult.property("id"),
        SelectResult.property("isDeleted"),
        SelectResult.property("ownerId"),
        SelectResult.property("albumId"),
        SelectResult.property("fileIndex"),
        SelectResult.property("isShared")
    )

    @Suppress("UNCHECKED_CAST")
    override fun fromReader(reader: KeyValueStore2): FileOrderDocument = FileOrderDocument(
        id = reader.getString("id"),
        isDeleted = reader.getBoolean("isDeleted", false),
        ownerId = reader.getString("ownerId"),
        albumId = reader.getString("albumId"),
        fileIndex = reader.getArray("fileIndex", listOf()) as List<String>,
        isShared = reader.getBooleanOptional("isShared", false) ?: false
    )

    override fun fromMap(map: Map<String, Any?>): FileOrderDocument
    {
        return DocumentModel.Helpers.fromDocumentMap(this, map)
    }

    override fun toMap(document: FileOrderDocument): Map<String, Any?> = mapOf(
        "id" to document.id,
        "isDeleted" to document.isDeleted,
        "ownerId" to document.ownerId,
        "albumId" to document.albumId,
        "fileIndex" to MutableArray(document.fileIndex),
        "isShared" to document.isShared
    )

    override fun isValidMap(map: Map<String, Any?>): Boolean
    {
        return DocumentModel.Helpers.isNonEmptyMap(this, map)
    }
}
