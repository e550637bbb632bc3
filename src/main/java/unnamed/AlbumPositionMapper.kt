/*
 * Maps an album position document to and from stored key-value data. fromReader reads albumId and
 * index, falling back to an empty id and 0 when a key is missing, and toMap writes the same two
 * keys back.
 */
package unnamed

import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.AlbumPositionDocument

object AlbumPositionMapper : DocumentModel<AlbumPositionDocument> {

    override val modelType: ItemType = AlbumModelTypeConstants

    override val selectResults: Array<SelectResult> = emptyArray()

    /**
     * Both fields are read by the same key names that toMap writes, so a mapped document
     * round-trips.
     */
    override fun fromReader(reader: KeyValueStore2): AlbumPositionDocument =
            AlbumPositionDocument(
                    albumId = reader.getString("albumId", ""),
                    index = reader.getInt("index", 0))

    override fun toMap(document: AlbumPositionDocument): Map<String, Any?> = mapOf(
            "albumId" to document.albumId,
            "index" to document.index)
}
