/*
 * Converts album order documents between a database row and a storable map, with
 * AlbumPositionMapper handling each position entry in both directions. Reads use the selectResults
 * properties through fromReader, and writes go through toMap.
 */
package unnamed

import com.couchbase.lite.MutableArray
import com.couchbase.lite.MutableDictionary
import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.AlbumOrderDocument

object AlbumOrderDocumentMapper: DocumentModel<AlbumOrderDocument> {
    private val positionMapper = AlbumPositionMapper

    override val modelType: ItemType =
        AlbumOrder

    /**
     * isDeleted is in this list, and fromReader defaults it to false when it is missing.
     */
    override val selectResults = arrayOf(
        SelectResult.property("id"),
        SelectResult.property("isDeleted"),
        SelectResult.property("ownerId"),
        SelectResult.property("vaultType"),
        SelectResult.property("albumOrder")
    )

    override fun fromReader(reader: KeyValueStore2): AlbumOrderDocument {
        return AlbumOrderDocument(
            id = reader.getString("id"),
            isDeleted = reader.getBoolean("isDeleted", false),
            ownerId = reader.getString("ownerId"),
            vaultType = reader.getString("vaultType", DecoyMode.REAL.vaultTypeName()),
            albumOrder = reader.getArray("albumOrder")
                .map { positionMapper.fromMap(it as Map<String, Any>) }
        )
    }

    override fun toMap(document: AlbumOrderDocument): Map<String, Any?> {
        return mapOf(
            "id" to document.id,
            "isDeleted" to document.isDeleted,
            "ownerId" to document.ownerId,
            "vaultType" to document.vaultType,
            "albumOrder" to MutableArray(document.albumOrder.map { positionMapper.toMap(it) }.map { MutableDictionary(it) })
        )
    }
}
