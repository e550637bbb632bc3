/*
 * Maps browser bookmark documents to and from Couchbase Lite. The six property-name constants
 * serve as the query's select columns, as the keys fromReader reads from a result and as the keys
 * toMap writes. Renaming a constant therefore changes the stored field name in every direction at
 * once.
 */
package unnamed

import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.browser.db.BrowserBookmarkDocument

object BrowserBookmarkDocumentMapper : DocumentModel<BrowserBookmarkDocument> {
    private const val ID = "id"
    private const val OWNER_ID = "ownerId"
    private const val TITLE = "title"
    private const val CUSTOM_NAME = "customName"
    private const val URL = "url"
    private const val CREATED_AT = "createdAt"

    /**
     * Built once and reused for every query; fromReader reads by key, so the column order here
     * does not matter to it.
     */
    private val selectColumns: Array<SelectResult> = arrayOf(
            SelectResult.property(ID),
            SelectResult.property(OWNER_ID),
            SelectResult.property(TITLE),
            SelectResult.property(CUSTOM_NAME),
            SelectResult.property(URL),
            SelectResult.property(CREATED_AT)
    )

    override val modelType get() = BrowserBookmark

    override val selectResults: Array<SelectResult> get() = selectColumns

    /**
     * customName is the only optional field. The others go through getString or getLong.
     */
    override fun fromReader(reader: KeyValueStore2): BrowserBookmarkDocument {
        return BrowserBookmarkDocument(
                id = reader.getString(ID),
                ownerId = reader.getString(OWNER_ID),
                title = reader.getString(TITLE),
                customName = reader.getStringOptional(CUSTOM_NAME),
                url = reader.getString(URL),
                createdAt = reader.getLong(CREATED_AT)
        )
    }

    /**
     * Uses the same keys fromReader reads, so a map built here carries every field fromReader
     * expects, with customName possibly null.
     */
    override fun toMap(document: BrowserBookmarkDocument): Map<String, Any?> {
        return mapOf(
                ID to document.id,
                OWNER_ID to document.ownerId,
                TITLE to document.title,
                CUSTOM_NAME to document.customName,
                URL to document.url,
                CREATED_AT to document.createdAt
        )
    }
}
