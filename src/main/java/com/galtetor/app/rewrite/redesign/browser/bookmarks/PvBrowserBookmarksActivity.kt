/*
 * Builds the bookmarks list from the shared browser list layout: the presenter, made from the
 * rewrite container's browser store and image cache, pushes bookmarks through showBookmarks and
 * ends the screen through close. The adapter gets the presenter as its listener, so taps on rows
 * go straight to it, and the toolbar's back arrow finishes the screen.
 */
package com.galtetor.app.rewrite.redesign.browser.bookmarks

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import unnamed.BookmarkListAdapter
import unnamed.BookmarksPresenter
import unnamed.BookmarksView
import unnamed.BrowserBookmarkItem
import unnamed.BrowserListBinding
import unnamed.setVisible

/** The private browser's bookmarks; picking one opens it in the browser. */
class PvBrowserBookmarksActivity : PvBasePresenterPrivateActivity<BookmarksView, BookmarksPresenter>(), BookmarksView {
    companion object {
        fun createIntent(context: Context): Intent = Intent(context, PvBrowserBookmarksActivity::class.java)
    }

    private lateinit var viewBinding: BrowserListBinding
    /**
     * Lazy, so the presenter is read on first use in onCreate, after super.onCreate, and not while
     * the activity is being constructed.
     */
    private val adapter by lazy { BookmarkListAdapter(presenter) }

    override fun createPresenter() = BookmarksPresenter(App.settings.browserStore, App.settings.browserImageCache)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = BrowserListBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        viewBinding.toolbar.title = "Bookmarks"
        viewBinding.toolbar.setNavigationOnClickListener { finish() }
        viewBinding.empty.text = "No bookmarks yet"
        viewBinding.list.layoutManager = LinearLayoutManager(this)
        viewBinding.list.adapter = adapter
    }

    /**
     * The empty label shows only for an empty list; a non-empty list hides it again, since the
     * same view serves every update.
     */
    override fun showBookmarks(bookmarks: List<BrowserBookmarkItem>) {
        viewBinding.empty.setVisible(bookmarks.isEmpty())
        adapter.submitList(bookmarks)
    }

    /**
     * The presenter's way to end the screen.
     */
    override fun close() = finish()
}
