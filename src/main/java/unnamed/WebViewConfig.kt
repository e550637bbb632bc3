/*
 * Holds a page URL and an optional string resource id for its title.
 */
package unnamed

import androidx.annotation.StringRes

data class WebViewConfig(val url: String, @StringRes val titleRes: Int?) {
    override fun toString(): String = "PvWebViewConfig(url=$url, titleRes=$titleRes)"
}
