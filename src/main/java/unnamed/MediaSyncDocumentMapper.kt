/*
 * Maps a MediaSyncDocument to and from a key-value store using the keys "id" and "transferId".
 * toMap writes the same keys that fromReader reads, so a document round-trips unchanged.
 */
package unnamed

import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.sync.model.MediaSyncDocument

object MediaSyncDocumentMapper : DocumentModel<MediaSyncDocument> {
    override val modelType: ModelType = MediaSyncFlag

    override fun fromReader(reader: KeyValueStore2): MediaSyncDocument = MediaSyncDocument(
        reader.getString("id"),
        transferId = reader.getString("transferId")
    )

    override fun toMap(document: MediaSyncDocument): Map<String, Any?> = document.run {
        mapOf(
            "id" to id,
            "transferId" to transferId
        )
    }

    override val selectResults: Array<SelectResult> = arrayOf()
}
