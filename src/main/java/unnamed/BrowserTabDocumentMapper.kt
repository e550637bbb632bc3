/*
 * Converts browser tab documents to and from key-value form: fromReader builds a
 * BrowserTabDocument from a store reader, toMap writes the same seven keys back, and selectResults
 * names those keys for queries. The id, ownerId, title and url fields are read as strings, while
 * webViewState and the two timestamps are read as optional values.
 */
package unnamed

import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.browser.db.BrowserTabDocument

object BrowserTabDocumentMapper : DocumentModel<BrowserTabDocument> {

    override val modelType = BrowserTab2

    override fun fromReader(reader: KeyValueStore2) = BrowserTabDocument(
        id = reader.getString("id"),
        ownerId = reader.getString("ownerId"),
        title = reader.getString("title"),
        url = reader.getString("url"),
        webViewState = reader.getMapOptional("webViewState") as Map<String, Any>?,
        lastAccessTime = reader.getLongOptional("lastAccessTime"),
        createdAt = reader.getLongOptional("createdAt")
    )

    override fun toMap(document: BrowserTabDocument) = mapOf(
        "id" to document.id,
        "ownerId" to document.ownerId,
        "title" to document.title,
        "url" to document.url,
        "webViewState" to document.webViewState,
        "lastAccessTime" to document.lastAccessTime,
        "createdAt" to document.createdAt
    )

    /**
     * Keep this list in step with fromReader and toMap; a key added to only one of the three is
     * not selected, read or written.
     */
    override val selectResults = arrayOf(
        SelectResult.property("id"),
        SelectResult.property("ownerId"),
        SelectResult.property("title"),
        SelectResult.property("url"),
        SelectResult.property("webViewState"),
        SelectResult.property("lastAccessTime"),
        SelectResult.property("createdAt")
    )
}
