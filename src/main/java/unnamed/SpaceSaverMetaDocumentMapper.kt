/*
 * Maps space-saver metadata documents to and from a document store. selectResults lists the six
 * properties a query must return, fromReader builds a document from one result row, and toMap
 * writes the same six keys back. Key names must match in all three places.
 */
package unnamed

import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.spacesaver.db.SpaceSaverMetaDocument

object SpaceSaverMetaDocumentMapper : DocumentModel<SpaceSaverMetaDocument> {

    override val modelType: ItemType = SpaceSaverMeta

    private val selectColumns =
            arrayOf(
                    SelectResult.property("id"),
                    SelectResult.property("isSpaceSaved"),
                    SelectResult.property("lastAccessTime"),
                    SelectResult.property("fileSize"),
                    SelectResult.property("albumId"),
                    SelectResult.property("isInTrash")
            )
    /**
     * The getter returns the same array instance on every call.
     */
    override val selectResults: Array<SelectResult> get() = selectColumns


    /**
     * fileSize and albumId use the optional getters, while the other four properties use the plain
     * ones.
     */
    override fun fromReader(reader: KeyValueStore2): SpaceSaverMetaDocument {
        return SpaceSaverMetaDocument(
                id = reader.getString("id"),
                isSpaceSaved = reader.getBoolean("isSpaceSaved"),
                lastAccessTime = reader.getLong("lastAccessTime"),
                fileSize = reader.getLongOptional("fileSize"),
                albumId = reader.getStringOptional("albumId"),
                isInTrash = reader.getBoolean("isInTrash")
        )
    }

    /**
     * Null fields stay in the map as keys with null values instead of being left out.
     */
    override fun toMap(document: SpaceSaverMetaDocument): Map<String, Any?> = mapOf(
            "id" to document.id,
            "isSpaceSaved" to document.isSpaceSaved,
            "lastAccessTime" to document.lastAccessTime,
            "fileSize" to document.fileSize,
            "albumId" to document.albumId,
            "isInTrash" to document.isInTrash
    )
}
