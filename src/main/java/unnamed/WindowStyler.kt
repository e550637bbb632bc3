/*
 * Saves a window's status and navigation bar colors and light-appearance flags when it is built.
 * The apply methods change those bars, and the restore methods put the saved values back. When
 * isR() holds, a bar is made transparent and its light flag follows isLight. Otherwise the bar
 * gets an opaque white or black color chosen by fallback, or by isLight if fallback is null. A
 * dialog without a window leaves window and controller null, so every call does nothing.
 */
package unnamed

import android.graphics.Color
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

class WindowStyler {

    private var window: Window? = null
    private var insetsController: WindowInsetsControllerCompat? = null

    /**
     * Saved originals. A null value means nothing was captured, so restoring skips it.
     */
    private var statusBarColor: Int? = null
    private var lightStatusBar: Boolean? = null

    private var navigationBarColor: Int? = null
    private var lightNavigationBar: Boolean? = null

    constructor(activity: AppCompatActivity) {
        this.window = activity.window
        val activityWindow = activity.window
        this.insetsController = WindowCompat.getInsetsController(activityWindow, activityWindow.decorView)
        // The fields are still null here, so each `?:` simply takes the window's current value.
        statusBarColor = statusBarColor ?: window?.statusBarColor
        lightStatusBar = lightStatusBar ?: insetsController?.isAppearanceLightStatusBars
        navigationBarColor = navigationBarColor ?: window?.navigationBarColor
        lightNavigationBar = lightNavigationBar ?: insetsController?.isAppearanceLightNavigationBars
    }

    constructor(dialog: AppCompatDialog) {
        this.window = dialog.window
        // dialog.window may be null, so the controller is only created when a window exists.
        this.insetsController = window?.let { window -> WindowCompat.getInsetsController(window, window.decorView) }
        statusBarColor = statusBarColor ?: window?.statusBarColor
        lightStatusBar = lightStatusBar ?: insetsController?.isAppearanceLightStatusBars
        navigationBarColor = navigationBarColor ?: window?.navigationBarColor
        lightNavigationBar = lightNavigationBar ?: insetsController?.isAppearanceLightNavigationBars
    }

    /**
     * Puts back the values captured at construction. Values that were never captured stay
     * unchanged.
     */
    fun restoreNavigationBar() {
        lightNavigationBar?.let { insetsController?.setAppearanceLightNavigationBars(it) }
        navigationBarColor?.let { window?.navigationBarColor = it }
    }

    fun restoreStatusBar() {
        lightStatusBar?.let { insetsController?.setAppearanceLightStatusBars(it) }
        statusBarColor?.let { window?.statusBarColor = it }
    }

    fun applyNavigationBar(isLight: Boolean, fallback: Boolean? = null) {
        if (isR()) {
            // A color of 0 is fully transparent.
            window?.navigationBarColor = 0
            insetsController?.setAppearanceLightNavigationBars(isLight)
        } else {
            // fallback overrides isLight only on this branch. For example, isLight = false with
            // fallback = true gives a white bar with the light appearance set.
            val shouldUseDark = fallback ?: isLight
            val fallbackColor = if (shouldUseDark) Color.WHITE else Color.BLACK
            window?.navigationBarColor = fallbackColor
            insetsController?.setAppearanceLightNavigationBars(shouldUseDark)
        }
    }

    fun applyStatusBar(isLight: Boolean, fallback: Boolean? = null) {
        // Keep the original status bar state so it can be restored later.
        statusBarColor = statusBarColor ?: window?.statusBarColor
        // The constructors normally fill these already, so this only takes effect when a value is
        // still null.
        lightStatusBar = lightStatusBar ?: insetsController?.isAppearanceLightStatusBars
        if (isR()) {
            window?.statusBarColor = 0
            insetsController?.setAppearanceLightStatusBars(isLight)
        } else {
            val shouldUseDark = fallback ?: isLight
            val fallbackColor = if (shouldUseDark) Color.WHITE else Color.BLACK
            window?.statusBarColor = fallbackColor
            insetsController?.setAppearanceLightStatusBars(shouldUseDark)
        }
    }
}
