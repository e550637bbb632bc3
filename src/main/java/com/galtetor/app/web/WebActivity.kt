package com.galtetor.app.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient
import com.galtetor.app.base.view.ThemedActivity
import unnamed.LayoutIds
import unnamed.toolbar
import unnamed.webview

/**
 * A web page in the app's own screen under a toolbar, from the "url" extra (and "title" when
 * given). Subclasses set the page up in [init].
 */
open class WebActivity : ThemedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_web)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        webview.webViewClient = WebViewClient()
        init()
    }

    open fun init() {
        toolbar.title = intent.getStringExtra("title").orEmpty()
        webview.loadUrl(getArgument<String>("url"))
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        fun createIntent(context: Context, url: String): Intent =
            Intent(context, WebActivity::class.java).putExtra("url", url)
    }
}
