/*
 * Each test instance builds the store on a freshly opened BrowserDatabase under one owner id. The
 * tab test opens two tabs by URL, sets the search engine and saves state on the first tab. It then
 * closes the second tab and checks that the session falls back to the tabs list. The bookmark test
 * adds and renames a bookmark, adds two favorites for one URL, checks the history and then clears
 * it.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The private browser's tabs, bookmarks, history and session in BrowserDatabase. */
@RunWith(RobolectricTestRunner::class)
class CouchbaseBrowserStoreTest {
    private val store = CouchbaseBrowserStore(BrowserDatabase().apply { open(RuntimeEnvironment.getApplication()) }, "owner")

    @Test
    fun tabsOpenSaveStateAndCloseWhileTheSessionFollowsTheCurrentTab() {
        val first = store.getTabByUrl("https://a.example/page").blockingGet()
        val second = store.getTabByUrl("https://b.example/").blockingGet()
        store.setSearchEngine("duck").blockingAwait()
        store.saveTabState(first.id, "Page A", null, mapOf("scroll" to 40L)).blockingAwait()

        // The session id is expected to be the tab opened most recently, second.
        assertEquals(second.id, store.getSessionId().blockingGet())
        assertEquals("duck", store.getSearchEngine().blockingGet())
        assertEquals(Triple("Page A", "https://a.example/page", mapOf("scroll" to 40L)),
            store.getTabById(first.id).blockingGet().let { Triple(it.title, it.url, it.webViewStateData) })
        // Both opened tabs' hosts are expected among the blocked hosts.
        assertEquals(setOf("a.example", "b.example"), store.getBlockedHosts().blockingGet())
        store.closeTab(second.id).blockingAwait()
        // With the current tab closed, the session id becomes tabs_list.
        assertEquals("tabs_list", store.getSessionId().blockingGet())
        assertEquals(listOf(first.id), store.observeTabs().blockingFirst().map { it.id })
        assertEquals(1, store.observeTabCount().blockingFirst())
    }

    @Test
    fun bookmarksRenameAndHistoryCountsVisitsPerUrlUntilCleared() {
        val url = "https://c.example/"
        store.addBookmark("C", url).blockingAwait()
        val bookmark = store.observeBookmarks().blockingFirst().single()
        store.renameBookmark(bookmark.id, "Mine").blockingAwait()
        store.addFavorite("C", url).blockingAwait()
        store.addFavorite("C again", url).blockingAwait()

        assertTrue(store.isBookmarked(url).blockingGet())
        assertFalse(store.isBookmarked("https://d.example/").blockingGet())
        assertEquals("Mine", store.observeBookmarks().blockingFirst().single().customName)
        // Two favorites for the same URL give one history entry with a visit count of 2 and the
        // later title.
        assertEquals(listOf("C again" to 2), store.observeHistory().blockingFirst().map { it.title to it.visitCount })
        store.clearHistory().blockingAwait()
        assertEquals(emptyList<BrowserHistory>(), store.observeHistory().blockingFirst())
        // The host is still reported blocked after history is cleared.
        assertTrue(store.isHostBlocked("c.example").blockingGet())
    }
}
