/*
 * Drives the browser's overflow menu and bookmarks screen under Robolectric, with one unlocked
 * install per test. pick waits for a new popup window and clicks the menu row whose item id
 * matches. awaitBookmarks opens the bookmarks screen from the activity the browser started, polls
 * its rows or empty view, and then tears it down. One test toggles a bookmark twice on a page
 * opened from the home screen's browser. The other saves a favicon and changes the list while the
 * bookmarks screen is open.
 */
package com.galtetor.app.rewrite.redesign.browser

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.browser.bookmarks.PvBrowserBookmarksActivity
import com.galtetor.app.rewrite.redesign.main.PvMainActivity
import com.getkeepsafe.morpheus.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.SignedUpInstall
import unnamed.waitUntil

/** The browser's overflow Bookmark: a page bookmarked once is listed in the bookmarks, bookmarked again it is gone. */
@RunWith(RobolectricTestRunner::class)
class BrowserBookmarkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val install = SignedUpInstall(app).apply { unlock() }

    @After
    fun stop() = install.close()

    /** Opens the browser's overflow menu and picks [item] in it. */
    private fun pick(browser: PvBrowserActivity, item: Int) {
        // The popup shown before the click is kept so that the wait below ignores a stale window
        // left by an earlier pick.
        val before = shadowOf(app).latestPopupWindow
        browser.findViewById<View>(R.id.buttonOverflow).performClick()
        waitUntil { shadowOf(app).latestPopupWindow.let { it != before && it?.isShowing == true } }
        val list = shadowOf(app).latestPopupWindow.contentView as ListView
        // The row is found by item id rather than by a fixed position; first throws if no row
        // carries that id.
        list.performItemClick(null, (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == item }, 0)
    }

    /** Opens the bookmarks screen (overflow, tab handler) and waits until it lists the pages [urls], then leaves it. */
    private fun awaitBookmarks(browser: PvBrowserActivity, vararg urls: String) {
        pick(browser, R.id.tabHandler)
        // Robolectric records the started activity but does not launch it, so its intent is handed
        // to buildActivity.
        val screen = Robolectric.buildActivity(PvBrowserBookmarksActivity::class.java, shadowOf(browser).nextStartedActivity).setup()
        val list = screen.get().findViewById<RecyclerView>(R.id.list)
        waitUntil {
            // With no urls, the empty view must be visible; otherwise the visible rows' url texts
            // must equal urls, in order.
            if (urls.isEmpty()) screen.get().findViewById<View>(R.id.empty).visibility == View.VISIBLE
            else (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.url).text.toString() } == urls.toList()
        }
        // The screen is torn down so that the next call builds a fresh one from the next started
        // intent.
        screen.pause().stop().destroy()
    }

    @Test
    fun bookmarkingAPageTwiceFromTheOverflowMenuAddsThenRemovesIt() {
        val home = Robolectric.buildActivity(PvMainActivity::class.java, PvMainActivity.createMainIntent(app)).setup().get()
        home.findViewById<View>(R.id.buttonBrowser).performClick()
        val browser = Robolectric.buildActivity(PvBrowserActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val tabs = browser.findViewById<ViewGroup>(R.id.tabContentContainer)
        // Waits for exactly one tab view before taking it as the page to load.
        waitUntil { tabs.childCount == 1 }
        val tab = tabs.getChildAt(0) as TabWebView
        browser.presenter.navigateToInput("example.com")
        // The page-finished callback is called directly on the tab's client, so the browser treats
        // the page at this https address as loaded.
        shadowOf(tab).webViewClient.onPageFinished(tab, "https://example.com")

        pick(browser, R.id.bookmark)
        awaitBookmarks(browser, "https://example.com")
        // A second Bookmark on the same page removes it, so the bookmarks must then show the empty
        // view.
        pick(browser, R.id.bookmark)
        awaitBookmarks(browser)
    }

    @Test
    fun aFaviconSavedWhileTheBookmarksAreOpenShowsOnItsRowWhenTheListChanges() {
        val store = App.settings.browserStore
        store.addBookmark("A", "https://a.example/").blockingAwait()
        store.addBookmark("B", "https://b.example/").blockingAwait()
        val list = Robolectric.buildActivity(PvBrowserBookmarksActivity::class.java, PvBrowserBookmarksActivity.createIntent(app))
            .setup().get().findViewById<RecyclerView>(R.id.list)
        waitUntil { list.childCount == 2 }
        // A 4x4 bitmap filled with red, so that pixel (0, 0) identifies it on a row.
        val red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        App.settings.browserImageCache.saveFavicon("https://a.example/", red).blockingAwait()
        // Removing B changes the list, and that change is when A's row is expected to show the
        // favicon saved meanwhile.
        store.removeBookmark(store.observeBookmarks().blockingFirst().first { it.title == "B" }.id).blockingAwait()
        waitUntil {
            // Passes only when one row remains and its icon is a bitmap drawable whose first pixel
            // is red.
            list.childCount == 1 &&
                (list.getChildAt(0).findViewById<ImageView>(R.id.icon).drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0) == Color.RED
        }
    }
}
