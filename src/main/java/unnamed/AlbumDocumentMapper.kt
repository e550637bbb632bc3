/*
 * Maps album records between Couchbase Lite query rows and AlbumDocument objects, in both
 * directions. selectResults lists the properties a query projects, fromReader builds a document
 * from one DocumentReader row, and toMap flattens a document back into a property map for writing.
 * The three members repeat the same key strings, so renaming or adding a field means changing all
 * three together. A map written by toMap keeps the nested shapes that fromReader expects for
 * sharedWith and cover.
 */
package unnamed

import com.couchbase.lite.MutableArray
import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.AlbumDocument

object AlbumDocumentMapper : DocumentModel<AlbumDocument> {
    override val modelType: ModelType = AlbumRoute

    /**
     * Every key that fromReader reads appears in this list, so a query built from these results
     * supplies each field the mapper needs.
     */
    override val selectResults: Array<SelectResult> = arrayOf(
        SelectResult.property("id"),
        SelectResult.property("isDeleted"),
        SelectResult.property("name"),
        SelectResult.property("ownerId"),
        SelectResult.property("type"),
        SelectResult.property("specialType"),
        SelectResult.property("sharedWith"),
        SelectResult.property("password"),
        SelectResult.property("fileSortMode"),
        SelectResult.property("backupState"),
        SelectResult.property("createdAt"),
        SelectResult.property("gpsLongitude"),
        SelectResult.property("cover"),
        SelectResult.property("isAvailableOffline"),
        SelectResult.property("isLegacyMigrated"),
        SelectResult.property("legacyCreatedTime"),
        SelectResult.property("isShared"),
        SelectResult.property("collaborationMode"),
        SelectResult.property("chatMode")
    )

    /**
     * Non-null fields use the plain getters and nullable ones use the Optional variants. type,
     * fileSortMode and isShared pass fallbacks of "private", "byCreatedAt" and false to the
     * reader. cover is stored as a nested map with "type" and "id" entries and becomes a (type,
     * id) pair, or null when the reader returns no map.
     */
    override fun fromReader(reader: DocumentReader): AlbumDocument {
        return AlbumDocument(
            id = reader.getString("id"),
            isDeleted = reader.getBoolean("isDeleted"),
            ownerId = reader.getString("ownerId"),
            isLegacyMigrated = reader.getBoolean("isLegacyMigrated"),
            name = reader.getString("name"),
            type = reader.getString("type", "private"),
            specialType = reader.getStringOptional("specialType"),
            sharedWith = reader.getStringArray("sharedWith").toList(),
            password = reader.getStringOptional("password"),
            fileSortMode = reader.getString("fileSortMode", "byCreatedAt"),
            backupState = reader.getString("backupState"),
            createdAt = reader.getDouble("createdAt"),
            cover = reader.getMapOptional("cover")?.let { cover ->
                cover["type"] as String to cover["id"] as String
            },
            isAvailableOffline = reader.getBooleanOptional("isAvailableOffline"),
            legacyCreatedTime = reader.getLongOptional("legacyCreatedTime"),
            isShared = reader.getBoolean("isShared", false),
            collaborationMode = reader.getStringOptional("collaborationMode"),
            chatMode = reader.getStringOptional("chatMode")
        )
    }

    /**
     * Writes the inverse of fromReader. Nullable fields stay in the map as null entries instead of
     * being dropped. sharedWith is handed to a Couchbase Lite MutableArray rather than stored as a
     * plain Kotlin list.
     */
    override fun toMap(document: AlbumDocument): Map<String, Any?> {
        return mapOf(
            "id" to document.id,
            "isDeleted" to document.isDeleted,
            "name" to document.name,
            "ownerId" to document.ownerId,
            "type" to document.type,
            "specialType" to document.specialType,
            "sharedWith" to MutableArray(document.sharedWith),
            "password" to document.password,
            "fileSortMode" to document.fileSortMode,
            "backupState" to document.backupState,
            "createdAt" to document.createdAt,
            "cover" to document.cover?.let {
                // Rebuilds the same two-key map that fromReader reads: a pair ("a", "7") is
                // written as {type: "a", id: "7"}, and a null cover is written as a null entry.
                mapOf("type" to it.first, "id" to it.second)
            },
            "isAvailableOffline" to document.isAvailableOffline,
            "isLegacyMigrated" to document.isLegacyMigrated,
            "legacyCreatedTime" to document.legacyCreatedTime,
            "isShared" to document.isShared,
            "collaborationMode" to document.collaborationMode,
            "chatMode" to document.chatMode
        )
    }
}
