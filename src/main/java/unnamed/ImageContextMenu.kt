/*
 * Shows popup menus when a web view is long-pressed: links get open, open-in-new-tab, copy and
 * share actions, and images get save and copy-address actions. attachLongClickListener inspects
 * the WebView hit test. It sends links straight to the link menu and sends images to
 * resolveImageOnFocus. That method asks the WebView asynchronously for the focused node's src and
 * url and merges them with the hit test value through buildImageData. Both menus open at the
 * position last passed to setLastTouchPosition, so that call must happen before the long press.
 */
package unnamed

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.WebView
import com.galtetor.app.rewrite.redesign.browser.TabWebView

internal class ImageContextMenu(
    private val activity: Activity,
    private val onProcessInput: (String) -> Unit,
    private val onOpenInNewTab: (String) -> Unit,
    private val onSaveImageToGaltetor: (List<String>, String, String?) -> Unit,
    private val onImageMenuShown: () -> Unit,
) {
    /**
     * Holds the candidate image addresses in priority order; imageAddress is always the first
     * candidate.
     */
    private data class ImageContextMenuData(
        val imageAddress: String,
        val candidateUrls: List<String>,
    )

    /**
     * These stay at zero until setLastTouchPosition is called, so a menu shown before then opens
     * at x 0.
     */
    private var lastTouchX: Float = 0f
    private var lastTouchY: Float = 0f

    fun attachLongClickListener(webView: TabWebView) {
        webView.setOnLongClickListener { view ->
            val hitTestResult = webView.hitTestResult

            // Any other hit type returns false, so the view's default long-press handling still
            // runs.
            when (hitTestResult.type) {
                SRC_ANCHOR_TYPE -> {
                    val linkAddress = hitTestResult.extra
                    // The long press is consumed even when the hit test carries no address; in
                    // that case no menu appears.
                    if (linkAddress != null) {
                        showLinkContextMenu(webView, linkAddress)
                    }
                    true
                }

                IMAGE_TYPE, SRC_IMAGE_ANCHOR_TYPE -> {
                    // The menu opens later, once the focused-node reply arrives, but the press is
                    // consumed right away.
                    resolveImageOnFocus(webView, hitTestResult) { imageData ->
                        showImageContextMenu(webView, imageData)
                    }
                    true
                }

                else -> false
            }
        }
    }

    private fun showImageContextMenu(webView: TabWebView, imageData: ImageContextMenuData) {
        // This callback runs only on the image path, before the popup is built.
        onImageMenuShown()
        ActionMenuPopup(activity, webView).apply {
            inflateMenu(MenuIds.imageContextMenu)
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    ViewIds.saveImage -> {
                        onSaveImageToGaltetor(
                            imageData.candidateUrls,
                            webView.settings.userAgentString,
                            webView.url,
                        )
                        true
                    }

                    ViewIds.copyImageAddress -> {
                        copyToClipboard(imageData.imageAddress)
                        true
                    }

                    else -> false
                }
            }
            // The y passed is the touch y minus the web view height; for example, a touch at y 900
            // in a 1600-pixel-tall view gives -700.
            showAtLocation(lastTouchX.toInt(), lastTouchY.toInt() - webView.height)
        }
    }

    private fun showLinkContextMenu(webView: TabWebView, linkAddress: String) {
        ActionMenuPopup(activity, webView).apply {
            inflateMenu(MenuIds.linkContextMenu)
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    ViewIds.openLink -> {
                        onProcessInput(linkAddress)
                        true
                    }

                    ViewIds.openInNewTab -> {
                        onOpenInNewTab(linkAddress)
                        true
                    }

                    ViewIds.copyLinkAddress -> {
                        copyToClipboard(linkAddress)
                        true
                    }

                    ViewIds.shareLink -> {
                        shareLink(linkAddress)
                        true
                    }

                    else -> false
                }
            }
            showAtLocation(lastTouchX.toInt(), lastTouchY.toInt() - webView.height)
        }
    }

    private fun resolveImageOnFocus(
        webView: TabWebView,
        hitResult: WebView.HitTestResult,
        onResolved: (ImageContextMenuData) -> Unit,
    ) {
        // This fallback is built from the hit test extra alone. It is null when that extra is null
        // or blank, and then a failed or empty request shows nothing.
        val fallbackImageData = buildImageData(
            focusedSrc = null,
            focusedUrl = null,
            hitTestExtra = hitResult.extra,
        )
        // The focused node's src/url arrive asynchronously; the hit test extra is the fallback.
        val callback = Message.obtain(
            Handler(Looper.getMainLooper()) { message ->
                if (activity.isDestroyed) {
                    // Returning true marks the message as handled, and nothing is shown once the
                    // activity is destroyed.
                    true
                } else {
                    // Either key may be absent; buildImageData drops null and blank values.
                    val focusedSrc = message.data?.getString("src")
                    val focusedUrl = message.data?.getString("url")
                    val resolved = buildImageData(
                        focusedSrc = focusedSrc,
                        focusedUrl = focusedUrl,
                        hitTestExtra = hitResult.extra,
                    ) ?: fallbackImageData
                    if (resolved != null) {
                        onResolved(resolved)
                    }
                    true
                }
            },
        )
        // If the request throws, the exception is caught and the hit-test fallback is shown
        // directly, unless the activity is destroyed or no fallback exists.
        val requestResult = runCatching { webView.requestFocusNodeHref(callback) }
        if (requestResult.isFailure && !activity.isDestroyed && fallbackImageData != null) {
            onResolved(fallbackImageData)
        }
    }

    private fun buildImageData(
        focusedSrc: String?,
        hitTestExtra: String?,
        focusedUrl: String?,
    ): ImageContextMenuData? {
        // Candidates are trimmed, blanks are dropped and duplicates are removed, keeping the order
        // src, hit extra, url. For example, src " a.png ", extra "a.png" and url "b" give
        // ["a.png", "b"] with address "a.png". The result is null when all three are null or
        // blank.
        return listOf(focusedSrc, hitTestExtra, focusedUrl)
            .mapNotNull { value -> value?.trim()?.takeIf { it.isNotEmpty() } }
            .distinct()
            .takeIf { it.isNotEmpty() }
            ?.let { candidates ->
                ImageContextMenuData(
                    imageAddress = candidates.first(),
                    candidateUrls = candidates,
                )
            }
    }

    private fun copyToClipboard(text: String) {
        val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is "link" for both link addresses and image addresses.
        val clip = ClipData.newPlainText("link", text)
        clipboardManager.setPrimaryClip(clip)
    }

    private fun shareLink(url: String) {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, url)
        }
        // Wrapping the send intent in a chooser makes the system ask which app to share with.
        val shareIntent = Intent.createChooser(sendIntent, activity.getString(ResourceIds.shareLinkChooserTitle))
        activity.startActivity(shareIntent)
    }

    /**
     * This must be fed from touch events on the web view before a long press so that menus open
     * where the finger is.
     */
    fun setLastTouchPosition(x: Float, y: Float) {
        lastTouchX = x
        lastTouchY = y
    }

    companion object {
        // WebView.HitTestResult types
        private const val IMAGE_TYPE = 5
        private const val SRC_ANCHOR_TYPE = 7
        private const val SRC_IMAGE_ANCHOR_TYPE = 8
    }
}
