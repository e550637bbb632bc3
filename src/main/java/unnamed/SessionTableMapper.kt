/*
 * Maps browser session documents to and from the database: selectResults names the four columns a
 * query fetches, fromReader builds a BrowserSessionDocument from them, and toMap writes the same
 * four keys back, so the key strings must match across all three.
 */
package unnamed

import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.browser.db.BrowserSessionDocument

/** The browser session: the owner's current tab and search engine. */
object SessionTableMapper : DocumentModel<BrowserSessionDocument> {
    override val modelType = BrowserSessionType

    override val selectResults: Array<SelectResult> = arrayOf(
        SelectResult.property("id"),
        SelectResult.property("ownerId"),
        SelectResult.property("currentTabId"),
        SelectResult.property("searchEngine")
    )

    /**
     * currentTabId may be absent and is read as optional; searchEngine is read with "google" as
     * its fallback.
     */
    override fun fromReader(reader: KeyValueStore2) = BrowserSessionDocument(
        id = reader.getString("id"),
        ownerId = reader.getString("ownerId"),
        currentTabId = reader.getStringOptional("currentTabId"),
        searchEngine = reader.getString("searchEngine", "google")
    )

    override fun toMap(document: BrowserSessionDocument): Map<String, Any?> = mapOf(
        "id" to document.id,
        "ownerId" to document.ownerId,
        "currentTabId" to document.currentTabId,
        "searchEngine" to document.searchEngine
    )
}
