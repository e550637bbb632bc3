/*
 * Converts FileSyncDocument to and from the key-value form the sync database stores. selectResults
 * lists the five properties a query reads, fromReader rebuilds a document from them, and toMap
 * writes them back. Each nested media entry goes through MediaSyncDocumentMapper.
 */
package unnamed

import com.couchbase.lite.MutableArray
import com.couchbase.lite.MutableDictionary
import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.sync.model.FileSyncDocument

/** A file's sync task, with its media entries nested as dictionaries (MediaSyncDocumentMapper). */
object FileSyncDocumentMapper : DocumentModel<FileSyncDocument> {
    override val modelType = FileSyncTask

    override val selectResults: Array<SelectResult> = arrayOf(
        SelectResult.property("id"),
        SelectResult.property("syncType"),
        SelectResult.property("vaultType"),
        SelectResult.property("state"),
        SelectResult.property("mediaList")
    )

    @Suppress("UNCHECKED_CAST")
    override fun fromReader(reader: KeyValueStore2) = FileSyncDocument(
        id = reader.getString("id"),
        syncType = reader.getString("syncType"),
        vaultType = reader.getString("vaultType", "real"),
        state = reader.getString("state"),
        mediaList = reader.getArray("mediaList").map { MediaSyncDocumentMapper.fromMap(it as Map<String, Any?>) }
    )

    override fun toMap(document: FileSyncDocument): Map<String, Any?> = mapOf(
        "id" to document.id,
        "syncType" to document.syncType,
        "vaultType" to document.vaultType,
        "state" to document.state,
        "mediaList" to MutableArray(document.mediaList.map { MutableDictionary(MediaSyncDocumentMapper.toMap(it)) })
    )
}
