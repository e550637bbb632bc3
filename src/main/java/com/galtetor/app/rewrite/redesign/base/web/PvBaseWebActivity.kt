/*
 * Hosts one web page in a WebView inside a presenter-driven screen, with an app bar, progress bar
 * and error layout. onCreate inflates the binding, configures the toolbar and WebView from open
 * properties that subclasses override, then loads url or finishes when it is null. WebView
 * callbacks report page start, failure and finish to the presenter, which calls back into the view
 * methods here to swap between the WebView and the error group, reload, or move through history.
 * The companion helpers take the activity as a parameter and read its presenter, binding and host.
 */
package com.galtetor.app.rewrite.redesign.base.web

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import unnamed.ActivityWebBinding
import unnamed.BrowserPresenter
import unnamed.DrawableIds
import unnamed.LazyFactory
import unnamed.ResourceIds
import unnamed.ScreenView
import unnamed.ViewUtils
import unnamed.isMarshmallow

/**
 * Base screen that shows a single web page in a [WebView], with a toolbar, a progress bar
 * and an error layout. Links to other hosts are opened in an external app unless allowed.
 */
abstract class PvBaseWebActivity<V: ScreenView, P: BrowserPresenter<V>>: PvBasePresenterActivity<V, P>(), ScreenView {

    val host get() = hostLazy.value
    private val hostLazy = LazyFactory.createSynchronizedLazy { hostOfUrl(this) }

    /**
     * This is assigned in onCreate, and every view method and callback below reads it, so none of
     * them may run before onCreate.
     */
    lateinit var viewBinding: ActivityWebBinding
    open val url: String? = null
    open val toolbarTitle: String? = null
    open val toolbarSubtitle: String? = null
    open val displayName: String? = null
    /**
     * This is copied into the WebView settings once in onCreate, so a value that changes
     * afterwards has no effect.
     */
    open val javaScriptEnabled = false
    /**
     * When true, every link goes to shouldOverrideUrl, including links to other hosts.
     */
    open val externalLinksAllowed = false


    companion object {
        private fun hostOf(activity: PvBaseWebActivity<*, *>): String? = activity.host
        private fun presenterOf(activity: PvBaseWebActivity<*, *>): BrowserPresenter<*> = activity.presenter
        private fun bindingOf(activity: PvBaseWebActivity<*, *>): ActivityWebBinding = activity.viewBinding

        private fun hostOfUrl(activity: PvBaseWebActivity<*, *>): String? {
            return activity.url?.let { Uri.parse(it).host }
        }

        /**
         * A scrollY of 0 lowers the app bar, and any positive offset lifts it.
         */
        private fun onScrollChanged(activity: PvBaseWebActivity<*, *>, view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            bindingOf(activity).appBar.isLifted = scrollY > 0
        }

        private fun onRetryClicked(activity: PvBaseWebActivity<*, *>, view: View) {
            presenterOf(activity).showBlockingLayer()
        }

        /**
         * The system bar and cutout insets are split up: left and right go to the root, top to the
         * app bar and bottom to the content. Each view keeps its other padding sides unchanged.
         */
        private fun onApplyInsets(activity: PvBaseWebActivity<*, *>, view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())

            bindingOf(activity).root.setPadding(
                systemInsets.left,
                bindingOf(activity).root.paddingTop,
                systemInsets.right,
                bindingOf(activity).root.paddingBottom
            )

            bindingOf(activity).appBar.setPadding(
                bindingOf(activity).appBar.paddingLeft,
                systemInsets.top,
                bindingOf(activity).appBar.paddingRight,
                bindingOf(activity).appBar.paddingBottom
            )

            bindingOf(activity).content.setPadding(
                bindingOf(activity).content.paddingLeft,
                bindingOf(activity).content.paddingTop,
                bindingOf(activity).content.paddingRight,
                systemInsets.bottom
            )

            //Consumed all insets
            return WindowInsetsCompat.CONSUMED
        }
    }


    /**
     * This hook gets links to the page's own host, or every link when external links are allowed.
     * Returning false lets the WebView load the link; returning true skips loading it.
     */
    open fun shouldOverrideUrl(view: WebView, request: WebResourceRequest): Boolean { return false }

    /**
     * The error group is set to gone, so it takes no layout space.
     */
    override fun showError() {
        ViewUtils.show(viewBinding.web)
        ViewUtils.gone(viewBinding.errorGroup)
    }

    override fun showDone() {
        viewBinding.web.goForward()
    }

    /**
     * The error layout gets the generic icon and message, and the WebView is hidden while the
     * error group is shown.
     */
    override fun showContent() {
        viewBinding.errorImage.setImageResource(DrawableIds.errorIcon)
        viewBinding.errorText.setText(ResourceIds.errorMessage)
        ViewUtils.hide(viewBinding.web)
        ViewUtils.show(viewBinding.errorGroup)
    }

    /**
     * The message is formatted with displayName in lower case.
     */
    override fun hideContent() {
        viewBinding.errorImage.setImageResource(DrawableIds.siteErrorIcon)
        viewBinding.errorText.text = getString(ResourceIds.siteErrorMessage, displayName?.lowercase())
        ViewUtils.hide(viewBinding.web)
        ViewUtils.show(viewBinding.errorGroup)
    }

    override fun goBack() {
        viewBinding.web.goBack()
    }

    override fun showEmpty() {
        viewBinding.web.reload()
    }

    /**
     * This only toggles visibility; onProgressChanged sets the bar's value.
     */
    override fun setLoading(loading: Boolean) {
        if (loading) {
            ViewUtils.show(viewBinding.progress)
        } else {
            ViewUtils.hide(viewBinding.progress)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = ActivityWebBinding.inflate(layoutInflater)

        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.apply {
            title = toolbarTitle
            subtitle = toolbarSubtitle

            // title is read back after it is assigned, so the title shows only when toolbarTitle
            // is non-empty.
            setDisplayShowTitleEnabled(!title.isNullOrEmpty())
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(DrawableIds.navigationIcon)
        }

        val web = viewBinding.web
        web.settings.javaScriptEnabled = javaScriptEnabled
        web.settings.domStorageEnabled = true
        web.webViewClient = object : WebViewClient() {

            // This is reset to true on every page start. A later onReceivedError clears it, so
            // onPageFinished can report the failure.
            private var pageLoaded = true

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                pageLoaded = true
                presenterOf(this@PvBaseWebActivity).hideBlockingLayer()
            }

            // A host lookup failure is passed as true, and any other error code as false.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                pageLoaded = false
                // -2 is WebViewClient.ERROR_HOST_LOOKUP
                presenterOf(this@PvBaseWebActivity).handleDisconnect(errorCode == -2)
            }

            override fun onPageFinished(view: WebView, url: String) {
                // This reports back/forward availability and load success to the presenter. It
                // also resyncs the app bar lift, because the scroll listener fires only on scroll
                // and only on API 23+.
                presenterOf(this@PvBaseWebActivity).updateNavigationState(view.canGoBack(), view.canGoForward(), pageLoaded)
                bindingOf(this@PvBaseWebActivity).appBar.isLifted = web.scrollY > 0
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return when {
                    request.url.host == hostOf(this@PvBaseWebActivity) || externalLinksAllowed -> {
                        shouldOverrideUrl(view, request)
                    }
                    else -> {
                        startActivity(Intent(Intent.ACTION_VIEW).setData(request.url))
                        true
                    }
                }
            }
        }

        web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                bindingOf(this@PvBaseWebActivity).progress.progress = newProgress
            }
        }

        // View.setOnScrollChangeListener needs API 23. Below that, the app bar lift is updated
        // only when a page finishes.
        if (isMarshmallow()) {
            web.setOnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
                onScrollChanged(this@PvBaseWebActivity, view, scrollX, scrollY, oldScrollX, oldScrollY)
            }
        }

        viewBinding.retryButton.setOnClickListener { view ->
            onRetryClicked(this@PvBaseWebActivity, view)
        }

        // Back steps through WebView history first. With no history left, the callback disables
        // itself and re-dispatches, so the next handler or the default behaviour gets the press.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (bindingOf(this@PvBaseWebActivity).web.canGoBack()) {
                    bindingOf(this@PvBaseWebActivity).web.goBack()
                } else {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })

        // When url is null, the screen finishes at once, although the toolbar and WebView setup
        // above has already run.
        url?.run {
            viewBinding.web.loadUrl(this)
        } ?: finish()

        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { view, insets ->
            onApplyInsets(this@PvBaseWebActivity, view, insets)
        }
    }

    /**
     * The up arrow closes the screen and does not step back through web history.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
