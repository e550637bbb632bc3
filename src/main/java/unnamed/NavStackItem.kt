/*
 * Immutable value holding title, URL, step count and optional favicon file, compared by value.
 */
package unnamed

import java.io.File

data class NavStackItem(
    val title: String,
    val url : String,
    val steps : Int,
    val faviconFile: File? = null
) {
    override fun toString(): String =
        "PvBrowserNavStackItem(title=$title, url=$url, steps=$steps, faviconFile=$faviconFile)"
}
