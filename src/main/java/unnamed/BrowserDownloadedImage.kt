package unnamed

import java.io.File

/** An image the browser downloaded into a temporary file, with its MIME type. */
data class BrowserDownloadedImage(val file: File, val mimeType: String)
