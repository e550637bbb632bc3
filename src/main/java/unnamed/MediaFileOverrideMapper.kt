/*
 * Converts MediaFileOverrideDocument values to and from stored key-value data for the
 * OverrideModelKind model type. fromReader builds a document from a KeyValueStore2, toMap turns
 * one back into a map, and selectResults lists the columns a query should return. All three use
 * the same seven property names, so a field added to one must be added to the other two.
 */
package unnamed

import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.MediaFileOverrideDocument

object MediaFileOverrideMapper : DocumentModel<MediaFileOverrideDocument> {

    override val modelType: ItemType get() = MODEL_TYPE

    /**
     * Missing isDeleted or isFavorite values read as false, while rotation uses the optional
     * getter and may stay absent.
     */
    override fun fromReader(reader: KeyValueStore2): MediaFileOverrideDocument {
        return MediaFileOverrideDocument(
            id = reader.getString("id"),
            ownerId = reader.getString("ownerId"),
            fileId = reader.getString("fileId"),
            albumId = reader.getString("albumId"),
            isDeleted = reader.getBoolean("isDeleted", false),
            rotation = reader.getIntOptional("rotation"),
            isFavorite = reader.getBoolean("isFavorite", false))

    }

    override val selectResults: Array<SelectResult> get() = PROJECTION

    override fun toMap(document: MediaFileOverrideDocument): Map<String, Any?> = mapOf(
            "id" to document.id,
            "ownerId" to document.ownerId,
            "fileId" to document.fileId,
            "albumId" to document.albumId,
            "isDeleted" to document.isDeleted,
            "rotation" to document.rotation,
            "isFavorite" to document.isFavorite
    )

    /**
     * Backs modelType, so every document this mapper handles reports the same kind.
     */
    private val MODEL_TYPE = OverrideModelKind

    /**
     * Projects exactly the keys that fromReader reads, so a query built from selectResults returns
     * every field the document needs.
     */
    private val PROJECTION: Array<SelectResult> = arrayOf(
            SelectResult.property("id"),
            SelectResult.property("ownerId"),
            SelectResult.property("fileId"),
            SelectResult.property("albumId"),
            SelectResult.property("isDeleted"),
            SelectResult.property("rotation"),
            SelectResult.property("isFavorite")
    )
}
