/*
 * Pairs a downloaded image file with its MIME type.
 */
package unnamed

import java.io.File

data class PvBrowserDownloadedImage(
    val file: File,
    val mimeType: String
)
