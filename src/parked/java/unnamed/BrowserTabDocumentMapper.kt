package unnamed

import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.browser.db.BrowserTabDocument

object BrowserTabDocumentMapper : DocumentMapper<BrowserTabDocument> {

    override val modelType = ModelType.BrowserTab2

    override fun fromReader(reader: KeyValueStore2) = BrowserTabDocument(
        id = reader.getStringOptional("id"),
        ownerId = reader.getStringOptional("ownerId"),
        title = reader.getStringOptional("title"),
        url = reader.getStringOptional("url"),
        webViewState = reader.getMapOptional("webViewState"),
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
     * Keep these keys identical to the keys in toMap and fromReader. A key missing from one of
     * them is dropped on read or on write.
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
