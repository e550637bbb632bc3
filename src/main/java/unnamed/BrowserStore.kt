/*
 * Declares the reactive repository contract for a private browser, covering tabs, bookmarks,
 * history, the session id and settings such as the search engine and blocked hosts. Lists that
 * change over time come back as Observable, one-shot reads as Single and writes as Completable.
 * The BrowserKeys companion builds the storage key strings for history entries and sessions.
 */
package unnamed

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import okio.ByteString.Companion.encodeUtf8

/**
 * Repository contract for the private browser.
 */
interface BrowserStore {

    // ── Tabs ─────────────────────────────────────────────────────────────────

    fun observeTabs(): Observable<List<BrowserTab>>
    fun observeTabCount(): Observable<Int>
    fun getActiveTab(): Single<BrowserTab>
    fun getAllTabs(): Single<List<BrowserTab>>
    fun getTabById(id: String): Single<BrowserTab>
    fun getTabByUrl(url: String): Single<BrowserTab>
    fun activateTab(tabId: String): Completable
    fun closeTab(tabId: String): Completable
    fun restoreTab(tab: BrowserTab): Single<BrowserTab>
    fun saveTabState(id: String, title: String?, url: String?, webViewState: Map<String, Any>?): Completable

    // ── Bookmarks ─────────────────────────────────────────────────────────────

    fun observeBookmarks(): Observable<List<Bookmark>>
    fun addBookmark(title: String, url: String): Completable
    fun removeBookmark(bookmarkId: String): Completable
    fun renameBookmark(bookmarkId: String, customName: String?): Completable
    fun isBookmarked(url: String): Single<Boolean>
    fun addFavorite(title: String, url: String): Completable

    // ── History ───────────────────────────────────────────────────────────────

    fun observeHistory(): Observable<List<BrowserHistory>>
    fun addToHistory(url: String): Completable
    fun deleteHistoryEntry(historyId: String): Completable
    fun clearHistory(): Completable

    // ── Session ───────────────────────────────────────────────────────────────

    fun getSessionId(): Single<String>

    // ── Settings ──────────────────────────────────────────────────────────────

    fun getBlockedHosts(): Single<Set<String>>
    fun getSearchEngine(): Single<String>
    fun setSearchEngine(searchEngine: String): Completable
    fun isHostBlocked(host: String): Single<Boolean>

    // ── Key helpers ───────────────────────────────────────────────────────────

    companion object BrowserKeys {
        // Hashes the URL's UTF-8 bytes with SHA-1 and appends the 40 lowercase hex characters, so
        // the key length does not grow with the URL and the same owner and URL always give the
        // same key; for owner "u1" the key is "browser_history_u1_" followed by those 40
        // characters.
        fun historyKey(ownerId: String, url: String): String {
            val urlHash = url.encodeUtf8().sha1().hex()
            return "browser_history_${ownerId}_$urlHash"
        }

        // One key per owner, so owner "u1" gives "browser_session_u1".
        fun sessionKey(ownerId: String): String = "browser_session_$ownerId"
    }
}
