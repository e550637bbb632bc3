package com.galtetor.app.rewrite.redesign.browser

import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import java.io.ByteArrayInputStream

import unnamed.Logger
import unnamed.ResourceIds

class TabWebViewClient(
    private val context: Context,
    private val tab: TabWebView
) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        tab.syncNavState(view)
        if (!url.startsWith("ks://")) {
            val title = view.title ?: context.getString(ResourceIds.untitledPageTitle)
            tab.callback?.onTitleChanged(url, title)
            tab.callback?.onPageLoaded(url, title)
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        tab.syncNavState(view)
        // For ordinary pages a null title becomes an empty string at start; onPageFinished sends
        // the final title.
        val title = if (url.startsWith("ks://")) {
            context.getString(ResourceIds.internalPageTitle)
        } else {
            view.title ?: ""
        }
        tab.callback?.onTitleChanged(url, title)
    }

    override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
        handler.cancel()
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        Logger.log("SSL error on ${error.url}: ${error.primaryError}")
        handler.cancel()
    }

    /**
     * Returning true tells WebView the crash was handled, so the app process keeps running. The
     * tab's last URL, or an empty string, goes to the owner so it can act on the dead tab.
     */
    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        tab.callback?.onRenderCrashed(view.url ?: "")
        return true
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        // The synthetic page has an empty body, so its title element is the only content WebView
        // receives.
        if (url.startsWith("ks://")) {
            val title = context.getString(ResourceIds.internalPageTitle)
            val html = "<html><head><title>$title</title></head><body></body></html>"
            val stream = ByteArrayInputStream(html.toByteArray(Charsets.UTF_8))
            return WebResourceResponse("text/html", "UTF-8", stream)
        }
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        when {
            url.startsWith("ks://") -> {
                tab.callback?.onTitleChanged(url, context.getString(ResourceIds.internalPageTitle))
                return true
            }
            url.startsWith("http://") && request.isForMainFrame -> {
                view.loadUrl(url.replace("http://", "https://"))
                return true
            }
            !url.startsWith("https://") -> {
                // Block every other scheme
                return true
            }
            else -> {
                // Allowed https navigations are reported only for the main frame, and returning
                // false lets WebView load them itself.
                if (request.isForMainFrame) {
                    tab.callback?.onNavigated(url)
                }
                return false
            }
        }
    }

}
