/*
 * Pairs a Uri with the MIME type that describes its content.
 */
package unnamed

import android.net.Uri

data class ShareItem(val uri: Uri, val mimeType: String) {
    override fun toString(): String = "PvShareItem(uri=$uri, mimeType=$mimeType)"
}
