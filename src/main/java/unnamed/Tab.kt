package unnamed

import android.graphics.Bitmap
import java.io.File

/**
 * A tab as the tabs list shows it: its favicon file, its saved screenshot file with that file's
 * time as the preview's cache key, and the screenshot still held in memory, if any.
 */
data class Tab(
    val browserTab: BrowserTab,
    val faviconUrl: File?,
    val previewUrl: File?,
    val previewKey: Long
) {
    var screenshot: Bitmap? = null
}
