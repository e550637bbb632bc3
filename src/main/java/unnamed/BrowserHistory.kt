/*
 * Immutable record of one visited page, with its last visit time and visit count.
 */
package unnamed

data class BrowserHistory(
    val id: String,
    val title: String,
    val url: String,
    val timestamp: Long,
    val visitCount: Int
)
