/*
 * Declares the browser document store, named browserDb and stored in browser_db. It registers one
 * mapper for each of the four browser document classes: sessions, tabs, history and bookmarks.
 */
package unnamed

import com.galtetor.core.rewrite.browser.db.BrowserBookmarkDocument
import com.galtetor.core.rewrite.browser.db.BrowserHistoryDocument
import com.galtetor.core.rewrite.browser.db.BrowserSessionDocument
import com.galtetor.core.rewrite.browser.db.BrowserTabDocument

/**
 * The store looks up a document's mapper by its Java class, so each document class maps to exactly
 * one mapper here.
 */
class BrowserDatabase : DocumentStore(
    databaseName = "browserDb",
    databaseFilename = "browser_db",
    mappers = mapOf(
        BrowserSessionDocument::class.java to SessionTableMapper,
        BrowserTabDocument::class.java to BrowserTabDocumentMapper,
        BrowserHistoryDocument::class.java to BrowserHistoryDocumentMapper,
        BrowserBookmarkDocument::class.java to BrowserBookmarkDocumentMapper
    )
) {
    companion object
}
