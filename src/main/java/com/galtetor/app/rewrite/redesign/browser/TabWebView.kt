/*
 * Extends WebView into a browser tab that applies fixed settings, installs a TabWebViewClient and
 * a BrowserChromeClient, and funnels the events of both clients, plus its own navigation, scroll
 * and touch events, into one optional TabCallback. Back/forward availability is cached and
 * reported only when it changes. This happens through syncNavState, which TabWebViewClient calls
 * on page start and finish, and through refreshNavState after each history move here. The
 * navigation overrides report their target URL through onNavigated before delegating to WebView.
 * Setting activeTab decides whether JavaScript dialogs may appear.
 */
package com.galtetor.app.rewrite.redesign.browser

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

class TabWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : WebView(context, attrs, defStyle) {

    var callback: TabCallback? = null
        set(value) {
            field = value
            if (value != null) {
                val canGoBack = canGoBack()
                val canGoForward = canGoForward()
                cachedCanGoBack = canGoBack
                cachedCanGoForward = canGoForward
                value.onBackStateChanged(canGoBack)
                value.onForwardStateChanged(canGoForward)
            }
        }

    /**
     * Initialised before the init block below runs, because Kotlin runs property initialisers and
     * init blocks in textual order, and init sets this client's listener.
     */
    private val chromeClient = BrowserChromeClient()

    /**
     * These hold the last back/forward values sent to the callback; the sync methods compare
     * against them so each change is reported once.
     */
    private var cachedCanGoBack = false
    private var cachedCanGoForward = false
    /**
     * Holds the vertical scroll accumulated while a finger is down. Once it passes scrollThreshold
     * in either direction, a direction event fires and the total resets to 0.
     */
    private var scrollDelta = 0
    private val scrollThreshold = 50
    private var touchActive = false

    var activeTab: Boolean = true
        set(value) {
            field = value
            chromeClient.jsDialogsAllowed = value
        }

    /**
     * Public form of refreshNavState that reads from the given view. TabWebViewClient passes the
     * WebView it was called for, which is this tab.
     */
    fun syncNavState(view: WebView) {
        val newCanGoBack = view.canGoBack()
        val newCanGoForward = view.canGoForward()
        if (newCanGoBack != cachedCanGoBack) {
            cachedCanGoBack = newCanGoBack
            callback?.onBackStateChanged(newCanGoBack)
        }
        if (newCanGoForward != cachedCanGoForward) {
            cachedCanGoForward = newCanGoForward
            callback?.onForwardStateChanged(newCanGoForward)
        }
    }

    private fun refreshNavState() {
        val newCanGoBack = canGoBack()
        val newCanGoForward = canGoForward()
        if (newCanGoBack != cachedCanGoBack) {
            cachedCanGoBack = newCanGoBack
            callback?.onBackStateChanged(newCanGoBack)
        }
        if (newCanGoForward != cachedCanGoForward) {
            cachedCanGoForward = newCanGoForward
            callback?.onForwardStateChanged(newCanGoForward)
        }
    }

    override fun goBack() {
        // The target URL is read from a history copy before super.goBack() moves. For example, at
        // currentIndex 2 the URL at index 1 is reported. At index 0 there is no earlier entry, so
        // nothing is reported, but super is still called.
        val list = copyBackForwardList()
        val targetIndex = list.currentIndex - 1
        if (targetIndex >= 0) {
            callback?.onNavigated(list.getItemAtIndex(targetIndex).url)
        }
        super.goBack()
        refreshNavState()
    }

    override fun goBackOrForward(steps: Int) {
        val list = copyBackForwardList()
        val targetIndex = list.currentIndex + steps
        // Example: currentIndex 3 and steps -2 give index 1, which is reported when the list has
        // at least 2 entries. Targets outside 0 until size are not reported, but super is still
        // called.
        if (targetIndex in 0 until list.size) {
            callback?.onNavigated(list.getItemAtIndex(targetIndex).url)
        }
        super.goBackOrForward(steps)
        refreshNavState()
    }

    override fun goForward() {
        val list = copyBackForwardList()
        val targetIndex = list.currentIndex + 1
        if (targetIndex < list.size) {
            callback?.onNavigated(list.getItemAtIndex(targetIndex).url)
        }
        super.goForward()
        refreshNavState()
    }

    override fun loadUrl(url: String) {
        // Only http and https loads are reported; any other scheme goes to WebView without
        // onNavigated.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            callback?.onNavigated(url)
        }
        super.loadUrl(url)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Only scrolls made while a finger is down count, so scrolling after release leaves
        // scrollDelta unchanged. Example: deltas of +30 then +25 sum to 55, which is over 50, so
        // downward (true) is reported and the sum resets. The sum is not cleared on release, so a
        // remainder carries into the next touch.
        if (touchActive) {
            scrollDelta += t - oldt
            if (scrollDelta > scrollThreshold) {
                scrollDelta = 0
                callback?.onScrollDirectionChanged(true)
            } else if (scrollDelta < -scrollThreshold) {
                scrollDelta = 0
                callback?.onScrollDirectionChanged(false)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // ACTION_DOWN starts scroll tracking and reports the touch point, while UP and CANCEL stop
        // tracking. The event always goes on to WebView afterwards, so normal scrolling and clicks
        // still work.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchActive = true
                callback?.onTouchStart()
                callback?.onTouchDownAt(event.x, event.y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchActive = false
            }
        }
        return super.onTouchEvent(event)
    }

    init {
        isFocusable = true
        isFocusableInTouchMode = true

        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = false
        settings.allowContentAccess = false

        @Suppress("DEPRECATION")
        settings.allowFileAccessFromFileURLs = false
        @Suppress("DEPRECATION")
        settings.allowUniversalAccessFromFileURLs = false

        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        settings.setGeolocationEnabled(false)
        // This setting is what makes WebView call onCreateWindow in BrowserChromeClient, where
        // popups become onUrlOpened events.
        settings.setSupportMultipleWindows(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.mediaPlaybackRequiresUserGesture = true

        // TabWebViewClient keeps this tab to call syncNavState and to reach callback.
        webViewClient = TabWebViewClient(context, this)

        // Each method forwards to the tab's callback, and onTitleReceived maps to onTitleChanged.
        // Inside this object the name callback means the tab's property, except where a parameter
        // named callback shadows it, which is why this@TabWebView is written there.
        chromeClient.listener = object : BrowserChromeClient.ChromeCallback {
            override fun onIconReceived(url: String, icon: Bitmap) {
                callback?.onIconReceived(url, icon)
            }
            override fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
                this@TabWebView.callback?.showCustomView(view, callback)
            }
            override fun chooseFile(filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                val cb = this@TabWebView.callback
                if (cb != null) {
                    return cb.chooseFile(filePathCallback, fileChooserParams)
                }
                // With no tab callback, the chooser is completed with null so the request does not
                // stay open.
                filePathCallback.onReceiveValue(null)
                return false
            }
            override fun onUrlOpened(url: String) {
                callback?.onUrlOpened(url)
            }
            override fun handlePermissionRequest(request: PermissionRequest) {
                val cb = callback
                if (cb != null) {
                    cb.handlePermissionRequest(request)
                } else {
                    request.deny()
                }
            }
            override fun hideCustomView() {
                this@TabWebView.callback?.hideCustomView()
            }
            override fun onTitleReceived(url: String, title: String) {
                callback?.onTitleChanged(url, title)
            }
            override fun onProgressChanged(progress: Int) {
                callback?.onProgressChanged(progress)
            }
        }
        webChromeClient = chromeClient

        // Third-party cookies are refused for this WebView only, through the process-wide
        // CookieManager.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, false)
    }

    /**
     * Implemented by the tab's owner. onPageLoaded and onRenderCrashed come from TabWebViewClient,
     * while the other calls come from this class or from the chrome listener above.
     */
    interface TabCallback {
        fun onTitleChanged(url: String, title: String)
        fun onPageLoaded(url: String, historyTitle: String)
        fun onProgressChanged(progress: Int)
        fun onIconReceived(url: String, icon: Bitmap)
        fun onNavigated(url: String)
        fun onScrollDirectionChanged(isScrollingDown: Boolean)
        fun onTouchStart()
        fun onTouchDownAt(x: Float, y: Float)
        fun onBackStateChanged(canGoBack: Boolean)
        fun onForwardStateChanged(canGoForward: Boolean)
        fun onUrlOpened(url: String)
        fun handlePermissionRequest(request: PermissionRequest)
        fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback)
        fun hideCustomView()
        fun chooseFile(filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean
        fun onRenderCrashed(tabUrl: String)
    }
}
