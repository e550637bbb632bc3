/*
 * Drives the private browser screen under Robolectric against a signed-up install. Each test
 * builds the activity, waits for its single tab view, then acts through the presenter or the
 * views. It then checks the URL the tab was asked to load, what the browser store recorded, or
 * what reached the vault. The shadowed WebView only records loads and does not fetch pages, so a
 * test that needs a finished page calls the client's onPageFinished itself.
 */
package com.galtetor.app.rewrite.redesign.browser

import android.content.ClipboardManager
import android.view.MenuItem
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.rewrite.redesign.browser.history.PvBrowserHistoryActivity
import com.galtetor.app.App
import com.getkeepsafe.morpheus.R
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import unnamed.SignedUpInstall
import unnamed.waitUntil

/** The private browser: opens a tab, loads a page and keeps it in its store; saves a page's picture into the vault. */
@RunWith(RobolectricTestRunner::class)
class PvBrowserActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val install = SignedUpInstall(app)
    /**
     * The activity is created, started and resumed while the test instance is built, after the
     * install, since Kotlin initialises properties in declaration order.
     */
    private val activity = Robolectric.buildActivity(PvBrowserActivity::class.java, PvBrowserActivity.createIntent(app)).setup().get()
    /**
     * Read once from App.settings; the tests use it to check what the browser persisted.
     */
    private val store = App.settings.browserStore

    /**
     * Runs after every test so the next test starts from a fresh install.
     */
    @After
    fun stop() = install.close()

    /**
     * The tab view is added to the container asynchronously, so this waits for exactly one child
     * before casting it; a second child or a different view type would stall the wait or fail the
     * cast.
     */
    private fun openedTab(): TabWebView {
        val tabs = activity.findViewById<ViewGroup>(R.id.tabContentContainer)
        waitUntil { tabs.childCount == 1 }
        return tabs.getChildAt(0) as TabWebView
    }

    @Test
    fun opensATabLoadsThePageAndRecordsItInTheTabAndHistory() {
        val tab = openedTab()
        // A bare host typed in is expected to become an https URL, as the next assertion checks.
        activity.presenter.navigateToInput("example.com")
        val web = shadowOf(tab)
        assertEquals("https://example.com", web.lastLoadedUrl)
        // The shadow never finishes a load by itself, so the finished page is reported by hand;
        // this is what lets the store record the visit.
        web.webViewClient.onPageFinished(tab, "https://example.com")

        // History is written asynchronously, so the exact list is only compared once something is
        // there.
        waitUntil { store.observeHistory().blockingFirst().isNotEmpty() }
        assertEquals(listOf("https://example.com"), store.observeHistory().blockingFirst().map { it.url })
        // The session id names the current tab, whose stored URL should be the finished page.
        assertEquals("https://example.com", store.getTabById(store.getSessionId().blockingGet()).blockingGet().url)
    }

    @Test
    fun wordsAreSearchedWithTheChosenEngineAndInternalAddressesAreNotLoaded() {
        val web = shadowOf(openedTab())
        activity.presenter.changeSearchEngine("duckduckgo")
        // The engine choice is saved asynchronously; searching before it lands would use the
        // previous engine.
        waitUntil { store.getSearchEngine().blockingGet() == "duckduckgo" }
        activity.presenter.navigateToInput("cats & dogs")
        // Words are encoded into the query: spaces become + and the ampersand becomes %26, so
        // "cats & dogs" stays one parameter.
        waitUntil { web.lastLoadedUrl == "https://duckduckgo.com/?q=cats+%26+dogs" }
        activity.presenter.navigateToInput("ks://history")
        // The internal address leaves the last loaded URL unchanged, so it was never handed to the
        // tab.
        assertEquals("https://duckduckgo.com/?q=cats+%26+dogs", web.lastLoadedUrl)
    }

    @Test
    fun theHistoryScreenListsVisitsAndOpensThePickedOneInTheTab() {
        val web = shadowOf(openedTab())
        store.addFavorite("Example", "https://example.com/").blockingAwait()
        activity.openHistory()
        // Drains every queued started intent until null and keeps the last, which is the history
        // screen; last() throws if nothing was started.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.last()
        val history = Robolectric.buildActivity(PvBrowserHistoryActivity::class.java, started).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.list)
        // One row is expected, from the favourite added above.
        waitUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        assertEquals("https://example.com/", web.lastLoadedUrl)
    }

    @Test
    fun savesAPicturesDownloadIntoTheVault() {
        val jpeg = install.jpeg()
        // Port 0 lets the system pick a free port on the loopback address; the handler replies
        // with the JPEG's exact length.
        val site = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/cat.jpg") { it.sendResponseHeaders(200, jpeg.size.toLong()); it.responseBody.use { out -> out.write(jpeg) } }
            start()
        }
        try {
            activity.presenter.saveCandidateImages(listOf("http://127.0.0.1:${site.address.port}/cat.jpg"), null, null)
            // Started services are run on each check, and the wait ends once the album repository
            // holds any file.
            waitUntil { install.runStartedServices(); App.settings.albumRepository.observeAllFiles().blockingFirst().isNotEmpty() }
        } finally {
            // Stopped in finally so the server is shut down even when the wait fails.
            site.stop(0)
        }
    }

    /** The menu's window sits where the finger went down (the tab has no size under Robolectric) and its picks still work. */
    @Test
    fun aLongPressedLinksMenuOpensWhereTheFingerTouched() {
        val tab = openedTab()
        // The finger goes down at (100, 150) inside the tab before the long press, so the menu
        // knows where it was touched.
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 150f, 0))
        shadowOf(tab).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/a"))
        // The hit test result is set first, so the long press sees a link and opens the link menu.
        shadowOf(tab).onLongClickListener.onLongClick(tab)
        val menu = shadowOf(app).latestPopupWindow
        val tabAt = IntArray(2).also { tab.getLocationOnScreen(it) }
        val params = menu.contentView.rootView.layoutParams as WindowManager.LayoutParams
        // Window position is the tab's screen origin plus the touch offset: a tab at (0, 200) puts
        // the menu at (100, 350).
        assertEquals(listOf(tabAt[0] + 100, tabAt[1] + 150), listOf(params.x, params.y))
        val list = menu.contentView as ListView
        // The copy item is found by its id rather than a fixed position, so menu order does not
        // matter.
        list.performItemClick(null, (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == R.id.copyLinkAddress }, 0)
        assertEquals("https://example.com/a", app.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text)
    }
}
