/*
 * Maps BrowserHistoryDocument to and from the document store for the BrowserHistoryTab model type,
 * reading a query row through a KeyValueStore2 and writing a plain map under the same six keys.
 */
package unnamed

import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.browser.db.BrowserHistoryDocument

object BrowserHistoryDocumentMapper : DocumentModel<BrowserHistoryDocument> {
    override val modelType = BrowserHistoryTab
    /**
     * These are the properties a query must select for fromReader to find every key it reads.
     */
    override val selectResults: Array<SelectResult> = arrayOf(
        SelectResult.property("id"),
        SelectResult.property("ownerId"),
        SelectResult.property("title"),
        SelectResult.property("url"),
        SelectResult.property("timestamp"),
        SelectResult.property("visitCount")
    )

    /**
     * A row without visitCount is read with a count of 1.
     */
    override fun fromReader(reader: KeyValueStore2): BrowserHistoryDocument {
        return BrowserHistoryDocument(
            id = reader.getString("id"),
            ownerId = reader.getString("ownerId"),
            title = reader.getString("title"),
            url = reader.getString("url"),
            timestamp = reader.getLong("timestamp"),
            visitCount = reader.getIntOptional("visitCount") ?: 1,
        )
    }

    override fun fromMap(map: Map<String, Any?>): BrowserHistoryDocument {
        return super.fromMap(map)
    }

    override fun isValidMap(map: Map<String, Any?>): Boolean {
        return super.isValidMap(map)
    }

    /**
     * Uses the same six keys that selectResults selects, so a map written here holds every
     * property fromReader reads.
     */
    override fun toMap(document: BrowserHistoryDocument): Map<String, Any?> {
        return mapOf(
            "id" to document.id,
            "ownerId" to document.ownerId,
            "title" to document.title,
            "url" to document.url,
            "timestamp" to document.timestamp,
            "visitCount" to document.visitCount,
        )
    }
}
