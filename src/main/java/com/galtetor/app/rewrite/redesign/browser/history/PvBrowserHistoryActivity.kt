/*
 * Shows the browser history in the same list layout as the bookmarks screen, with a presenter made
 * from the browser store and image cache. The presenter pushes the entries through showHistory and
 * closes the screen through close. The toolbar's added menu item calls clearData, and each row
 * built by the inner adapter sends a tap to returnUrlResult and its menu button to deleteHistory,
 * both on the entry bound to that row.
 */
package com.galtetor.app.rewrite.redesign.browser.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import unnamed.BrowserListBinding
import unnamed.BrowserPresenter2
import unnamed.DrawableIds
import unnamed.HistoryView
import unnamed.ImageLoader
import unnamed.ItemBookmarkBinding
import unnamed.PvBrowserHistoryItem
import unnamed.setVisible

/**
 * The private browser's history: tapping an entry opens it in the browser, its button deletes
 * it, and the toolbar clears it all.
 */
class PvBrowserHistoryActivity : PvBasePresenterPrivateActivity<HistoryView, BrowserPresenter2>(), HistoryView {
    companion object {
        fun createIntent(context: Context): Intent = Intent(context, PvBrowserHistoryActivity::class.java)
    }

    private lateinit var viewBinding: BrowserListBinding
    /**
     * Can be created eagerly because it reads the presenter only inside click listeners, and those
     * run after onCreate.
     */
    private val adapter = HistoryAdapter()

    override fun createPresenter() = BrowserPresenter2(App.settings.browserStore, App.settings.browserImageCache)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = BrowserListBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        viewBinding.toolbar.title = "History"
        viewBinding.toolbar.setNavigationOnClickListener { finish() }
        // The menu item is added in code; returning true marks its click as handled.
        viewBinding.toolbar.menu.add("Clear history").setOnMenuItemClickListener {
            presenter.clearData()
            true
        }
        viewBinding.empty.text = "No history"
        viewBinding.list.layoutManager = LinearLayoutManager(this)
        viewBinding.list.adapter = adapter
    }

    /**
     * Replaces the whole list, and notifyDataSetChanged rebinds every row with no diffing, so a
     * single deletion still redraws all entries.
     */
    override fun showHistory(history: List<PvBrowserHistoryItem>) {
        viewBinding.empty.setVisible(history.isEmpty())
        adapter.items = history
        adapter.notifyDataSetChanged()
    }

    override fun close() = finish()

    /**
     * Inner, so its click listeners reach the activity's presenter.
     */
    private inner class HistoryAdapter : RecyclerView.Adapter<HistoryAdapter.Holder>() {
        var items: List<PvBrowserHistoryItem> = emptyList()

        inner class Holder(val binding: ItemBookmarkBinding) : RecyclerView.ViewHolder(binding.root)

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemBookmarkBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            // An entry whose title is empty shows its URL on both lines.
            holder.binding.title.text = item.history.title.ifEmpty { item.history.url }
            holder.binding.url.text = item.history.url
            // An image is set on both branches because holders are recycled; without the
            // placeholder branch, a row without a favicon would keep the favicon of the entry it
            // showed before.
            if (item.faviconFile != null) {
                ImageLoader.with(holder.binding.icon).load(item.faviconFile).into(holder.binding.icon)
            } else {
                holder.binding.icon.setImageResource(DrawableIds.bookmark_placeholder)
            }
            // Listeners are set again on each bind, so a recycled row acts on the entry it now
            // shows.
            holder.binding.root.setOnClickListener { presenter.returnUrlResult(item.history.url) }
            holder.binding.menuButton.setOnClickListener { presenter.deleteHistory(item.history) }
        }
    }
}
