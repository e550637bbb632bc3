/*
 * Swaps the browser UI for a page's fullscreen video view and back again. enterFullscreen stores
 * the view and its WebChromeClient callback, places the view in the fullscreen container, hides
 * the bars and content, hides the system bars with swipe-to-reveal, and keeps the screen on.
 * exitFullscreen reverses these steps and tells the page the view is gone through
 * onCustomViewHidden. isFullscreen reports whether a view is currently held, and isTabsList
 * decides whether exit restores the tabs grid or the tab content.
 */
package unnamed

import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class VideoFullscreenController(
    private val binding: BrowserActivityBinding,
    private val window: Window,
    private val isTabsList: () -> Boolean,
    private val onVideoFullscreen: () -> Unit,
) {

    private var fullscreenView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    val isFullscreen: Boolean get() = fullscreenView != null

    fun enterFullscreen(view: View, callback: WebChromeClient.CustomViewCallback) {
        // The callback runs before any view or window state changes.
        onVideoFullscreen()
        fullscreenView = view
        customViewCallback = callback
        binding.fullscreenContainer.addView(view)
        binding.fullscreenContainer.show()
        binding.topBar.hide()
        binding.tabContentContainer.hide()
        binding.newTabPage.hide()
        binding.tabsGridContainer.hide()
        binding.bottomBar.hide()
        binding.buttonNewTab.hide()
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, binding.root).apply {
            hide(WindowInsetsCompat.Type.systemBars())
            // Swiping from an edge shows the bars temporarily without leaving fullscreen.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun exitFullscreen() {
        // When no view is held, removal and the callback are skipped, but the UI restore below
        // still runs.
        fullscreenView?.let { binding.fullscreenContainer.removeView(it) }
        fullscreenView = null
        // Notifies the web content that its custom view was hidden; the reference is cleared so
        // this fires once per entry.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        binding.fullscreenContainer.hide()
        binding.topBar.show()
        binding.bottomBar.show()
        // Restores the tabs grid and new-tab button, or else the tab content, depending on which
        // the caller reports is current.
        if (isTabsList()) {
            binding.tabsGridContainer.show()
            binding.buttonNewTab.show()
        } else {
            binding.tabContentContainer.show()
        }
        WindowCompat.setDecorFitsSystemWindows(window, true)
        WindowInsetsControllerCompat(window, binding.root).show(WindowInsetsCompat.Type.systemBars())
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

}
