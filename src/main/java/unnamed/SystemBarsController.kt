package unnamed

import android.app.Dialog
import androidx.core.view.WindowCompat

/** The system bars over a dialog's window: light icons (false) over dark content, or dark icons (true). */
class SystemBarsController(private val dialog: Dialog) {

    fun applyStatusBar(lightBackground: Boolean) {
        val window = dialog.window ?: return
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = lightBackground
    }

    fun applyNavigationBar(lightBackground: Boolean) {
        val window = dialog.window ?: return
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightNavigationBars = lightBackground
    }
}
