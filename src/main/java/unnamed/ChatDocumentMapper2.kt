/*
 * Maps chat documents between a Couchbase Lite query and plain key-value data, using the same
 * twelve keys in all three members: the query projection, fromReader and toMap.
 */
package unnamed

import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.ChatDocument

object ChatDocumentMapper2 : DocumentModel<ChatDocument> {
    override val modelType: ItemType = ChatTab

    /**
     * The order here need not match fromReader, which reads each value by key name rather than by
     * position.
     */
    override val selectResults: Array<SelectResult> = arrayOf(
            SelectResult.property("id"),
            SelectResult.property("isDeleted"),
            SelectResult.property("ownerId"),
            SelectResult.property("type"),
            SelectResult.property("albumId"),
            SelectResult.property("isShared"),
            SelectResult.property("message"),
            SelectResult.property("createdAt"),
            SelectResult.property("syncedAt"),
            SelectResult.property("editedAt"),
            SelectResult.property("targetId"),
            SelectResult.property("targetType"),
        )

    /**
     * isShared is read with false as its default, and the last four fields use the Optional
     * getters; every other field uses a plain getter.
     */
    override fun fromReader(reader: KeyValueStore2): ChatDocument = ChatDocument(
        id = reader.getString("id"),
        isDeleted = reader.getBoolean("isDeleted"),
        ownerId = reader.getString("ownerId"),
        type = reader.getString("type"),
        albumId = reader.getString("albumId"),
        isShared = reader.getBoolean("isShared", false),
        message = reader.getString("message"),
        createdAt = reader.getDouble("createdAt"),
        syncedAt = reader.getDoubleOptional("syncedAt"),
        editedAt = reader.getDoubleOptional("editedAt"),
        targetId = reader.getStringOptional("targetId"),
        targetType = reader.getStringOptional("targetType"),
    )

    /**
     * Nullable fields are written as null entries rather than left out, so the returned map always
     * holds all twelve keys.
     */
    override fun toMap(document: ChatDocument): Map<String, Any?> {
        return mapOf(
            "id" to document.id,
            "isDeleted" to document.isDeleted,
            "ownerId" to document.ownerId,
            "type" to document.type,
            "albumId" to document.albumId,
            "isShared" to document.isShared,
            "message" to document.message,
            "createdAt" to document.createdAt,
            "syncedAt" to document.syncedAt,
            "editedAt" to document.editedAt,
            "targetId" to document.targetId,
            "targetType" to document.targetType,
        )
    }
}
