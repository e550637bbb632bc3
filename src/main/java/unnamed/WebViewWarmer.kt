package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView

/**
 * Warms up WebView in two steps: the native library is loaded right away through
 * [CookieManager], and a throwaway [WebView] is created later, once the main thread is idle.
 */
object WebViewWarmer {
    // Set once a WebView has been created and destroyed successfully
    @Volatile private var preloaded = false

    /**
     * Warm up the WebView by calling it through [CookieManager], then schedule
     * the full preload for when the main thread is idle.
     */
    fun warmUpCookieManager(context: Context) {
        // Skipped once a preload has succeeded; until then every call schedules another idle
        // handler, and preloadWebView rechecks the flag.
        if (!preloaded) {
            try {
                CookieManager.getInstance()
                Logger.debug("WebView native library warmed up via CookieManager")
            } catch (e: Exception) {
                Logger.error(e, "Failed to warm up CookieManager")
            }

            // Defer the full WebView creation to an idle handler on the main thread
            Handler(Looper.getMainLooper()).post {
                schedulePreload(context)
            }
        }
    }

    /**
     * Schedules the WebView creation to run when the current thread's queue has no
     * pending messages.
     */
    private fun schedulePreload(context: Context) {
        Looper.myQueue().addIdleHandler {
            preloadWebView(context)
        }
    }

    /**
     * Full WebView creation. Returns false so that the idle handler runs only once.
     */
    fun preloadWebView(context: Context): Boolean {
        if (!preloaded) {
            try {
                WebView(context.applicationContext).destroy()
                // Set only after destroy returns, so a thrown exception leaves it false and a
                // later call retries.
                preloaded = true
                Logger.debug("WebView fully preloaded via IdleHandler")
            } catch (e: Exception) {
                Logger.error(e, "Failed to preload WebView")
            }
        }
        // Returning false removes the idle handler whether or not the preload succeeded.
        return false
    }
}
