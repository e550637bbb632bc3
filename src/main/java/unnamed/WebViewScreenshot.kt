/*
 * Captures the active web view's on-screen area as a bitmap through PixelCopy and passes it to a
 * callback, or null when no capture is possible. captureScreenshot checks the view size and
 * platform level. requestPixelCopy builds the source rectangle in window coordinates, trims it
 * above a visible bottom bar and starts the copy. onPixelCopyFinished then hands over the bitmap,
 * or recycles it, on the main looper.
 */
package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import androidx.annotation.RequiresApi

/**
 * Needs the activity for its window, the tab cache for the current web view and the binding for
 * the bottom bar.
 */
class WebViewScreenshot(
    private val activity: Activity,
    private val tabManager: WebViewTabCache,
    private val binding: BrowserActivityBinding
) {

    /**
     * Every early exit calls the callback with null, so callers must handle null as well as a
     * bitmap; a view not yet laid out has zero size and yields null.
     */
    fun captureScreenshot(callback: (Bitmap?) -> Unit) {
        val webView = tabManager.activeWebView
        if (webView == null || webView.width <= 0 || webView.height <= 0) {
            callback(null)
            return
        }

        // PixelCopy needs API 26; older versions get no screenshot (null).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestPixelCopy(webView, callback)
        } else {
            callback(null)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun requestPixelCopy(webView: View, callback: (Bitmap?) -> Unit) {
        val window = activity.window
        if (window == null) {
            callback(null)
            return
        }

        // Get WebView's position
        val location = IntArray(2).also { webView.getLocationInWindow(it) }

        // Example: a view at (0, 200) sized 1080x1600 gives Rect(0, 200, 1080, 1800).
        val srcRect = Rect(
            location[0],
            location[1],
            location[0] + webView.width,
            location[1] + webView.height
        )

        // Exclude bottom bar from capture area
        if (binding.bottomBar.visibility == View.VISIBLE) {
            val barLocation = IntArray(2)
            binding.bottomBar.getLocationInWindow(barLocation)
            // translationY is added because sliding the bar moves it on screen without changing
            // its layout position. A bar laid out at y=1700 and moved down by 100 has a top of
            // 1800, so a bottom of 1800 is not trimmed; without the move, the bottom becomes 1700.
            var barTop = barLocation[1]
            val translationY = binding.bottomBar.translationY
            barTop += translationY.toInt()
            if (barTop < srcRect.bottom) {
                srcRect.bottom = barTop
            }
        }

        // A bar that covers the whole view leaves an empty rectangle, and a bitmap cannot be
        // created with zero width or height.
        if (srcRect.width() <= 0 || srcRect.height() <= 0) {
            callback(null)
            return
        }

        try {
            // ARGB_8888 takes 4 bytes per pixel, so 1080x1500 is about 6.5 MB, which is why
            // OutOfMemoryError gets its own catch.
            val bitmap = Bitmap.createBitmap(srcRect.width(), srcRect.height(), Bitmap.Config.ARGB_8888)
            // The result listener is posted to the main looper, so the callback runs on the main
            // thread.
            PixelCopy.request(
                window,
                srcRect,
                bitmap,
                { result -> onPixelCopyFinished(callback, bitmap, result) },
                Handler(Looper.getMainLooper())
            )
        } catch (e: OutOfMemoryError) {
            Logger2.ErrorLogger.error(e, "PixelCopy bitmap allocation OOM")
            callback(null)
        } catch (e: Exception) {
            Logger2.ErrorLogger.error(e, "PixelCopy failed")
            callback(null)
        }
    }

    /**
     * Only a successful copy passes the bitmap on, and the receiver then owns it; for any other
     * result the bitmap is recycled before null is reported.
     */
    private fun onPixelCopyFinished(callback: (Bitmap?) -> Unit, bitmap: Bitmap, result: Int) {
        if (result == PixelCopy.SUCCESS) {
            callback(bitmap)
        } else {
            bitmap.recycle()
            callback(null)
        }
    }

}
