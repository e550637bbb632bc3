/*
 * Value holder for a title, URL and key, with data-class equality and copying.
 */
package unnamed

data class FaqEntry(
    val title: String,
    val url: String,
    val key: String
) {

}
