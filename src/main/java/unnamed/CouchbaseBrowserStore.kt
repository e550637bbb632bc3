/*
 * Stores one owner's browser tabs, bookmarks, history entries and a single session record in a
 * Couchbase Lite database, exposing each operation as an RxJava Single, Completable or Observable
 * whose work runs on subscription. Every query filters on the ownerId property, so stores built
 * with different owner ids see separate data in a shared database. The session document, keyed
 * from the owner id, holds the current tab id and the search engine; methods that open or restore
 * a tab rewrite it whole so the new tab becomes current while the stored engine is carried
 * forward. History documents use a key derived from owner and URL, so repeat visits update one
 * document instead of adding rows.
 */
package unnamed

import com.couchbase.lite.Expression
import com.couchbase.lite.Function
import com.couchbase.lite.Ordering
import com.couchbase.lite.UnitOfWork
import com.galtetor.core.rewrite.browser.db.BrowserBookmarkDocument
import com.galtetor.core.rewrite.browser.db.BrowserHistoryDocument
import com.galtetor.core.rewrite.browser.db.BrowserSessionDocument
import com.galtetor.core.rewrite.browser.db.BrowserTabDocument
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * ownerId scopes every key and query; browserDb supplies the document helpers and the raw database
 * used for batching and locking.
 */
class CouchbaseBrowserStore(
    private val browserDb: BrowserDatabase,
    private val ownerId: String
) : BrowserStore {

    // ── helpers ──

    private fun sessionId(): String = BrowserStore.sessionKey(ownerId)
    /**
     * History entries are addressed by this deterministic key rather than a random id, which is
     * what lets addToHistory and addFavorite find and update the entry for a URL they wrote
     * before.
     */
    private fun historyId(url: String) = BrowserStore.historyKey(ownerId, url)

    /**
     * Returns null until some method has written the session document for this owner.
     */
    private fun session(): BrowserSessionDocument? =
        browserDb.getDocument(sessionId(), BrowserSessionDocument::class.java)

    /**
     * Read before each session rewrite so a replaced session keeps the engine chosen earlier
     * instead of resetting it.
     */
    private fun currentEngine(): String =
        session()?.searchEngine ?: DEFAULT_SEARCH_ENGINE

    // Runs the block as one Couchbase batch; failures are logged, not rethrown.
    private fun batch(block: () -> Unit) {
        // The lock is taken on the database object rather than on this store, so batches from
        // every store sharing that database wait for each other.
        synchronized(browserDb.database) {
            // Any exception from the block or the batch is caught here, so callers such as
            // clearHistory still complete normally when deletions fail.
            runCatching { browserDb.database.inBatch(UnitOfWork<Exception> { block() }) }
                .exceptionOrNull()?.let { ErrorLogger.error(it, "Failed batch operation") }
        }
    }

    /**
     * The tab is stored before the session that points at it, so the session never names an id
     * that has not been written.
     */
    private fun createDefaultTab(): BrowserTabDocument {
        val doc = BrowserTabDocument(
            id = DocumentStore.randomId(),
            ownerId = ownerId,
            title = "",
            url = "",
            createdAt = DocumentStore.currentTimeIn()
        )
        browserDb.put(doc)
        browserDb.put(BrowserSessionDocument(
            id = sessionId(),
            ownerId = ownerId,
            currentTabId = doc.id,
            searchEngine = currentEngine()
        ))
        return doc
    }

    // ── BrowserStore ──

    @Synchronized
    override fun getTabByUrl(url: String): Single<BrowserTab> = Single.fromCallable {
        val doc = BrowserTabDocument(
            id = DocumentStore.randomId(),
            ownerId = ownerId,
            title = "",
            url = url,
            createdAt = DocumentStore.currentTimeIn()
        )
        browserDb.put(doc)
        browserDb.put(BrowserSessionDocument(
            id = sessionId(),
            ownerId = ownerId,
            currentTabId = doc.id,
            searchEngine = currentEngine()
        ))
        doc.toBrowserTab()
    }

    override fun isHostBlocked(host: String): Single<Boolean> = Single.fromCallable {
        val needle = "://$host"
        CouchbaseQueries.fetchListSingle(browserDb, browserDb.queryAllWhere(BrowserTabDocument::class.java) {
            Expression.property("ownerId").equalTo(Expression.string(ownerId))
                .and(Function.contains(Expression.property("url"), Expression.string(needle)))
        }, BrowserTabDocument::class.java).blockingGet().any { getHostOrNull(it.url) == host } ||
        CouchbaseQueries.fetchListSingle(browserDb, browserDb.queryAllWhere(BrowserBookmarkDocument::class.java) {
            Expression.property("ownerId").equalTo(Expression.string(ownerId))
                .and(Function.contains(Expression.property("url"), Expression.string(needle)))
        }, BrowserBookmarkDocument::class.java).blockingGet().any { getHostOrNull(it.url) == host } ||
        CouchbaseQueries.fetchListSingle(browserDb, browserDb.queryAllWhere(BrowserHistoryDocument::class.java) {
            Expression.property("ownerId").equalTo(Expression.string(ownerId))
                .and(Function.contains(Expression.property("url"), Expression.string(needle)))
        }, BrowserHistoryDocument::class.java).blockingGet().any { getHostOrNull(it.url) == host }
    }

    @Synchronized
    override fun getAllTabs(): Single<List<BrowserTab>> = Single.fromCallable {
        // Loads every tab of this owner; documents are read before the batch runs, and the
        // returned list is built from those loaded documents.
        val docs = CouchbaseQueries.fetchListSingle(browserDb, browserDb.queryAllWhere(BrowserTabDocument::class.java) {
            Expression.property("ownerId").equalTo(Expression.string(ownerId))
        }, BrowserTabDocument::class.java).blockingGet()
        batch { docs.forEach { browserDb.delete(it.id) } }
        docs.map { it.toBrowserTab() }
    }

    @Synchronized
    override fun closeTab(tabId: String): Completable = Completable.fromCallable {
        // Deletes by id alone, without checking ownerId or touching the session; if the closed tab
        // was current, getSessionId later notices the missing document and repairs the session.
        browserDb.delete(tabId)
    }

    @Synchronized
    override fun addBookmark(title: String, url: String): Completable = Completable.fromCallable {
        // Each call gets a random id, so adding the same URL twice produces two bookmark
        // documents.
        browserDb.put(BrowserBookmarkDocument(
            id = DocumentStore.randomId(),
            ownerId = ownerId,
            title = title,
            customName = null,
            url = url,
            createdAt = DocumentStore.currentTimeIn()
        ))
    }

    @Synchronized
    override fun clearHistory(): Completable = Completable.fromCallable {
        // Only this owner's history is loaded, then removed in one batch; failures are logged by
        // batch and the Completable still completes.
        val all = CouchbaseQueries.fetchListSingle(browserDb, browserDb.queryAllWhere(BrowserHistoryDocument::class.java) {
            Expression.property("ownerId").equalTo(Expression.string(ownerId))
        }, BrowserHistoryDocument::class.java).blockingGet()
        batch { all.forEach { browserDb.delete(it.id) } }
    }

    /**
     * A live query that re-emits the full list, newest first by createdAt, whenever matching
     * bookmark documents change.
     */
    override fun observeBookmarks(): Observable<List<Bookmark>> =
        CouchbaseQueries.observeList(browserDb, browserDb.queryAllWhere(BrowserBookmarkDocument::class.java) {
            Expression.property("ownerId").equalTo(Expression.string(ownerId))
        }.orderBy(Ordering.expression(Expression.property("createdAt")).descending()), BrowserBookmarkDocument::class.java)
            .map { it.map(BrowserBookmarkDocument::toBookmarkItem) }

    @Synchronized
    override fun getActiveTab(): Single<BrowserTab> = getTabByUrl(ACTIVE_TAB_URL)

    @Synchronized
    override fun restoreTab(tab: BrowserTab): Single<BrowserTab> = Single.fromCallable {
        // The restored tab gets a new random id rather than the incoming tab's id; createdAt and
        // lastAccessTime come from two separate clock reads.
        val doc = BrowserTabDocument(
            id = DocumentStore.randomId(),
            ownerId = ownerId,
            title = tab.title,
            url = tab.url,
            webViewState = tab.webViewStateData,
            createdAt = DocumentStore.currentTimeIn(),
            lastAccessTime = DocumentStore.currentTimeIn()
        )
        browserDb.put(doc)
        browserDb.put(BrowserSessionDocument(
            id = sessionId(),
            ownerId = ownerId,
            currentTabId = doc.id,
            searchEngine = currentEngine()
        ))
        doc.toBrowserTab()
    }

    @Synchronized
    override fun setSearchEngine(searchEngine: String): Completable = Completable.fromCallable {
        // The current tab id is preserved; with no session yet it is written as null, which makes
        // getSessionId create a default tab on its next call.
        val sess = session()
        browserDb.put(BrowserSessionDocument(
            id = sessionId(),
            ownerId = ownerId,
            currentTabId = sess?.currentTabId,
            searchEngine = searchEngine
        ))
    }

    /**
     * Ordered oldest first by createdAt, so newly opened tabs appear at the end.
     */
    override fun observeTabs(): Observable<List<BrowserTab>> =
        CouchbaseQueries.observeList(browserDb, browserDb.queryAllWhere(BrowserTabDocument::class.java) {
            Expression.property("ownerId").equalTo(Expression.string(ownerId))
        }.orderBy(Ordering.expression(Expression.property("createdAt")).ascending()), BrowserTabDocument::class.java)
            .map { it.map { doc -> doc.toBrowserTab() } }

    @Synchronized
    override fun deleteHistoryEntry(historyId: String): Completable = Completable.fromCallable {
        // Expects the history document id, which for entries written here is the historyKey of the
        // URL.
        browserDb.delete(historyId)
    }

    override fun isBookmarked(url: String): Single<Boolean> = Single.fromCallable {
        val existing = CouchbaseQueries.fetchListSingle(browserDb, browserDb.queryAllWhere(BrowserBookmarkDocument::class.java) {
            Expression.property("ownerId").equalTo(Expression.string(ownerId))
                .and(Expression.property("url").equalTo(Expression.string(url)))
        }, BrowserBookmarkDocument::class.java).blockingGet()
        existing.isNotEmpty()
    }

    @Synchronized
    override fun addToHistory(url: String): Completable = Completable.fromCallable {
        // The @Synchronized annotation covers only building the Completable; this inner lock is
        // held while the read-then-write runs, so two concurrent visits to one URL cannot both
        // read count 1 and both write 2.
        synchronized(this) {
            val existing = browserDb.getDocument(historyId(url), BrowserHistoryDocument::class.java)
            // An existing entry keeps its title and gets a new timestamp and count plus one; a
            // first visit stores the URL as its title with visitCount 1.
            browserDb.put(existing?.copy(
                timestamp = DocumentStore.currentTimeIn(),
                visitCount = existing.visitCount + 1
            ) ?: BrowserHistoryDocument(
                id = historyId(url),
                ownerId = ownerId,
                title = url,
                url = url,
                timestamp = DocumentStore.currentTimeIn(),
                visitCount = 1
            ))
        }
    }

    /**
     * Newest visits first, ordered by the timestamp that each visit refreshes.
     */
    override fun observeHistory(): Observable<List<BrowserHistory>> =
        CouchbaseQueries.observeList(browserDb, browserDb.queryAllWhere(BrowserHistoryDocument::class.java) {
            Expression.property("ownerId").equalTo(Expression.string(ownerId))
        }.orderBy(Ordering.expression(Expression.property("timestamp")).descending()), BrowserHistoryDocument::class.java)
            .map { it.map { doc -> doc.toBrowserHistory() } }

    /**
     * Emits the number of this owner's tab documents as a live count.
     */
    override fun observeTabCount(): Observable<Int> =
        CouchbaseQueries.countObservable(browserDb.countWhere(BrowserTabDocument::class.java) {
            Expression.property("ownerId").equalTo(Expression.string(ownerId))
        })

    @Synchronized
    override fun getSessionId(): Single<String> = Single.fromCallable {
        // Returns the current tab id, repairing the session first: with no id a blank default tab
        // is created; with the "tabs_list" marker a blank tab is created only if no tabs exist;
        // with an id whose document is gone the session switches to "tabs_list" when other tabs
        // exist, otherwise to a new blank tab.
        val sess = session()
        var tabId = sess?.currentTabId
        if (tabId == null) {
            val tab = createDefaultTab()
            tabId = tab.id
        } else if (tabId == "tabs_list") {
            val tabs = CouchbaseQueries.fetchListSingle(browserDb, browserDb.queryAllWhere(BrowserTabDocument::class.java) {
                Expression.property("ownerId").equalTo(Expression.string(ownerId))
            }, BrowserTabDocument::class.java).blockingGet()
            if (tabs.isEmpty()) {
                val tab = BrowserTabDocument(
                    id = DocumentStore.randomId(), ownerId = ownerId,
                    title = "", url = "", createdAt = DocumentStore.currentTimeIn()
                )
                browserDb.put(tab)
                // sess is non-null here because tabId, checked non-null above, was read from it.
                browserDb.put(BrowserSessionDocument(id = sessionId(), ownerId = ownerId, currentTabId = tab.id, searchEngine = sess!!.searchEngine))
                tabId = tab.id
            }
        } else {
            val doc = browserDb.getDocument(tabId, BrowserTabDocument::class.java)
            if (doc == null) {
                // Reached when the session names a tab whose document was deleted, for example by
                // closeTab.
                val anyTabs = CouchbaseQueries.fetchListSingle(browserDb, browserDb.queryAllWhere(BrowserTabDocument::class.java) {
                    Expression.property("ownerId").equalTo(Expression.string(ownerId))
                }, BrowserTabDocument::class.java).blockingGet()
                if (anyTabs.isNotEmpty()) {
                    browserDb.put(BrowserSessionDocument(id = sessionId(), ownerId = ownerId, currentTabId = "tabs_list", searchEngine = sess!!.searchEngine))
                    tabId = "tabs_list"
                } else {
                    val tab = BrowserTabDocument(
                        id = DocumentStore.randomId(), ownerId = ownerId,
                        title = "", url = "", createdAt = DocumentStore.currentTimeIn()
                    )
                    browserDb.put(tab)
                    browserDb.put(BrowserSessionDocument(id = sessionId(), ownerId = ownerId, currentTabId = tab.id, searchEngine = sess!!.searchEngine))
                    tabId = tab.id
                }
            }
        }
        tabId
    }

    override fun removeBookmark(bookmarkId: String): Completable = Completable.fromCallable {
        // Deletes by id only; unlike the other writers it is not @Synchronized.
        browserDb.delete(bookmarkId)
    }

    @Synchronized
    override fun activateTab(tabId: String): Completable = Completable.fromCallable {
        val sess = session()
        // The tab id is written without checking that such a tab exists; getSessionId falls back
        // if it does not.
        browserDb.put(BrowserSessionDocument(id = sessionId(), ownerId = ownerId, currentTabId = tabId, searchEngine = sess?.searchEngine ?: DEFAULT_SEARCH_ENGINE))
    }

    override fun getSearchEngine(): Single<String> = Single.fromCallable { currentEngine() }

    override fun getTabById(id: String): Single<BrowserTab> =
        Single.fromCallable {
            // A missing document surfaces as a NoSuchElementException delivered through the
            // Single's error path.
            browserDb.getDocument(id, BrowserTabDocument::class.java)?.toBrowserTab()
                ?: throw NoSuchElementException("Tab not found: $id")
        }

    override fun getBlockedHosts(): Single<Set<String>> = Single.fromCallable {
        // The set removes duplicate hosts across tabs, bookmarks and history. URLs for which
        // getHostOrNull returns null are skipped.
        val knownUrls = mutableSetOf<String>()
        // All three collections are scanned in full; their order does not affect the resulting
        // set.
        CouchbaseQueries.fetchListSingle(browserDb, browserDb.queryAllWhere(BrowserTabDocument::class.java) {
            Expression.property("ownerId").equalTo(Expression.string(ownerId))
        }, BrowserTabDocument::class.java).blockingGet().forEach { getHostOrNull(it.url)?.let(knownUrls::add) }
        CouchbaseQueries.fetchListSingle(browserDb, browserDb.queryAllWhere(BrowserBookmarkDocument::class.java) {
            Expression.property("ownerId").equalTo(Expression.string(ownerId))
        }, BrowserBookmarkDocument::class.java).blockingGet().forEach { getHostOrNull(it.url)?.let(knownUrls::add) }
        CouchbaseQueries.fetchListSingle(browserDb, browserDb.queryAllWhere(BrowserHistoryDocument::class.java) {
            Expression.property("ownerId").equalTo(Expression.string(ownerId))
        }, BrowserHistoryDocument::class.java).blockingGet().forEach { getHostOrNull(it.url)?.let(knownUrls::add) }
        knownUrls
    }

    @Synchronized
    override fun addFavorite(title: String, url: String): Completable = Completable.fromAction {
        synchronized(this) {
        val existing = browserDb.getDocument(historyId(url), BrowserHistoryDocument::class.java)
        if (existing == null) {
            browserDb.put(BrowserHistoryDocument(
                id = historyId(url),
                ownerId = ownerId,
                title = title,
                url = url,
                timestamp = DocumentStore.currentTimeIn(),
                visitCount = 1
            ))
        } else {
            browserDb.put(existing.copy(
                title = title,
                timestamp = DocumentStore.currentTimeIn(),
                visitCount = existing.visitCount + 1
            ))
        }
        }
    }

    @Synchronized
    override fun renameBookmark(bookmarkId: String, customName: String?): Completable =
        Completable.fromCallable {
            // A missing bookmark makes this a no-op that still completes; passing null for
            // customName clears a previously set name.
            browserDb.getDocument(bookmarkId, BrowserBookmarkDocument::class.java)?.let { doc ->
                browserDb.put(doc.copy(customName = customName))
            }
        }

    companion object {
        /**
         * The URL that getActiveTab passes to getTabByUrl for each new tab.
         */
        private const val ACTIVE_TAB_URL = "ks://newtab"
        /**
         * Used whenever no session, or no engine in it, is stored.
         */
        private const val DEFAULT_SEARCH_ENGINE = "google"
    }

    @Synchronized
    override fun saveTabState(
        tabId: String,
        title: String?,
        url: String?,
        webViewState: Map<String, Any>?
    ): Completable = Completable.fromAction {
        // A missing tab ends the action without writing, and the Completable still completes
        // normally.
        val existing = browserDb.getDocument(tabId, BrowserTabDocument::class.java) ?: return@fromAction
        // Null arguments keep the stored values, so a caller cannot clear title, url or
        // webViewState through this method; lastAccessTime is always refreshed.
        browserDb.put(existing.copy(
            title = title ?: existing.title,
            url = url ?: existing.url,
            webViewState = webViewState ?: existing.webViewState,
            lastAccessTime = DocumentStore.currentTimeIn()
        ))
    }
}
