/*
 * Two status bar styles whose text and scrim colors are always opposites.
 */
package unnamed

import android.graphics.Color

enum class StatusBarStyle(
    val textColor: Int,
    val scrimColor: Int,
    val hasDarkStatusBar: Boolean
) {
    BLACK(Color.BLACK, Color.WHITE, false),
    WHITE(Color.WHITE, Color.BLACK, true);
}
