/*
 * Forwards WebView chrome events (titles, icons, progress, permission requests, fullscreen custom
 * views, file choosers and popup URLs) to one optional ChromeCallback listener. It also suppresses
 * JavaScript dialogs whenever jsDialogsAllowed is false. When no listener is set, permission
 * requests are denied and file choosers are answered with null, so each request is still answered.
 * A popup opened by a user gesture is captured in a throwaway WebView, and the first URL it tries
 * to load goes to onUrlOpened instead of being shown.
 */
package com.galtetor.app.rewrite.redesign.browser

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

class BrowserChromeClient : WebChromeClient() {
    var listener: ChromeCallback? = null
    /**
     * Read by the three JS dialog hooks. False makes each hook cancel the dialog and report it as
     * handled; true returns false so WebView uses its default handling.
     */
    var jsDialogsAllowed: Boolean = true

    interface ChromeCallback {
        fun onTitleReceived(url: String, title: String)
        fun onProgressChanged(progress: Int)
        fun onIconReceived(url: String, icon: Bitmap)
        fun onUrlOpened(url: String)
        fun handlePermissionRequest(request: PermissionRequest)
        fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback)
        fun hideCustomView()
        fun chooseFile(filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean
    }

    /**
     * A 1x1 ARGB bitmap is returned as the placeholder image shown for video before playback.
     */
    override fun getDefaultVideoPoster(): Bitmap {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    override fun onCloseWindow(window: WebView) {
        // Noop
    }

    /**
     * Returning true marks every console message as handled, so WebView skips its own default
     * handling of it.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        return true
    }

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        // Windows opened by script without a user gesture are refused; returning false tells
        // WebView that no window was created.
        if (!isUserGesture) {
            return false
        }
        // The popup is not attached to any layout here. It exists only to catch the URL the new
        // window loads, which is passed to the listener; the popup is then destroyed and that load
        // is cancelled by returning true.
        val popup = WebView(view.context)
        popup.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(v: WebView, url: String): Boolean {
                listener?.onUrlOpened(url)
                popup.destroy()
                return true
            }
        }
        // resultMsg carries a WebViewTransport, and the new WebView must be set on it before
        // sendToTarget so WebView binds the window to the popup.
        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = popup
        resultMsg.sendToTarget()
        return true
    }

    override fun onHideCustomView() {
        listener?.hideCustomView()
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        if (!jsDialogsAllowed) {
            result.cancel()
            return true
        }
        return false
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        if (!jsDialogsAllowed) {
            result.cancel()
            return true
        }
        return false
    }

    override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String?, result: JsPromptResult): Boolean {
        if (!jsDialogsAllowed) {
            result.cancel()
            return true
        }
        return false
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        // Without a listener the request is denied rather than left pending.
        if (listener != null) {
            listener!!.handlePermissionRequest(request)
        } else {
            request.deny()
        }
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        listener?.onProgressChanged(newProgress)
    }

    override fun onReceivedIcon(view: WebView, icon: Bitmap) {
        super.onReceivedIcon(view, icon)
        listener?.onIconReceived(view.url ?: "", icon)
    }

    override fun onReceivedTitle(view: WebView, title: String) {
        super.onReceivedTitle(view, title)
        listener?.onTitleReceived(view.url ?: "", title)
    }

    override fun onShowCustomView(view: View, customViewCallback: CustomViewCallback) {
        listener?.showCustomView(view, customViewCallback)
    }

    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        return if (listener != null) {
            listener!!.chooseFile(filePathCallback, fileChooserParams)
        } else {
            // With no listener, null is delivered as the result, meaning no file was chosen, and
            // true reports the request as handled.
            filePathCallback.onReceiveValue(null)
            true
        }
    }

}
