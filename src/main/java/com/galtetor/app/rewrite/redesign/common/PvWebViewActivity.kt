/*
 * Opens a web page whose URL and optional toolbar title come from intent extras. They are read
 * lazily and handed to the web base class through the overridden properties, and a plain
 * BrowserPresenter serves as the presenter.
 */
package com.galtetor.app.rewrite.redesign.common

import android.content.Context
import android.content.Intent
import com.galtetor.app.rewrite.redesign.base.web.PvBaseWebActivity
import unnamed.BrowserPresenter
import unnamed.ScreenView
import unnamed.WebViewConfig

class PvWebViewActivity : PvBaseWebActivity<ScreenView, BrowserPresenter<ScreenView>>() {
    companion object {
        private const val URL = "URL"
        private const val EXTRA_TITLE = "EXTRA_TITLE"

        fun createIntent(context: Context, config: WebViewConfig): Intent {
            return Intent(context, PvWebViewActivity::class.java).apply {
                putExtra(URL, config.url)
                // The title resource is turned into text at intent creation, so the extra holds a
                // string. When the config has no titleRes, the extra is null and toolbarTitle is
                // null.
                putExtra(EXTRA_TITLE, config.titleRes?.let { context.getString(it) })
            }
        }
    }

    override val url: String? by lazy { readUrl() }

    override val toolbarTitle: String? by lazy { readTitle() }

    override fun createPresenter(): BrowserPresenter<ScreenView> = BrowserPresenter()

    private fun readUrl(): String? = intent.getStringExtra(URL)

    private fun readTitle(): String? = intent.getStringExtra(EXTRA_TITLE)
}
