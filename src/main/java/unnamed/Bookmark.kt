package unnamed

/** A saved bookmark; customName, when set, is shown in place of the page title. */
data class Bookmark(
    val id: String,
    val title: String,
    val customName: String?,
    val url: String,
    val createdAt: Long
)
