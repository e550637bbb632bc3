/*
 * Converts AlbumOverrideDocument to and from Couchbase Lite's key-value form. properties lists the
 * eight fields a query selects, fromReader rebuilds a document from a KeyValueStore2 row, and
 * toMap flattens a document back into a map. cover round-trips as a nested map with "type" and
 * "id" keys, so the key names in all three members must stay in step.
 */
package unnamed

import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.AlbumOverrideDocument

object AlbumOverrideDocumentSerializer : DocumentModel<AlbumOverrideDocument> {
    val properties = arrayOf(
        SelectResult.property("id"),
        SelectResult.property("isDeleted"),
        SelectResult.property("ownerId"),
        SelectResult.property("albumId"),
        SelectResult.property("password"),
        SelectResult.property("fileSortMode"),
        SelectResult.property("cover"),
        SelectResult.property("isAvailableOffline")
    )

    override val modelType get() = AlbumOverride
    override val selectResults get() = properties

    override fun fromReader(reader: KeyValueStore2) = AlbumOverrideDocument(
        id = reader.getString("id"),
        isDeleted = reader.getBoolean("isDeleted"),
        ownerId = reader.getString("ownerId"),
        albumId = reader.getString("albumId"),
        password = reader.getStringOptional("password"),
        fileSortMode = reader.getString("fileSortMode", "byCreatedAt"),
        cover = reader.getMapOptional("cover")?.let { Pair(it["type"] as String, it["id"] as String) },
        isAvailableOffline = reader.getBooleanOptional("isAvailableOffline")
    )

    override fun toMap(document: AlbumOverrideDocument) = mapOf(
        "id" to document.id,
        "isDeleted" to document.isDeleted,
        "ownerId" to document.ownerId,
        "albumId" to document.albumId,
        "password" to document.password,
        "fileSortMode" to document.fileSortMode,
        "cover" to document.cover?.let { mapOf("type" to it.first, "id" to it.second) },
        "isAvailableOffline" to document.isAvailableOffline
    )
}
