/*
 * Identifies shared content by its own id, its album id and a ZendeskTopic type.
 */
package unnamed

data class SharedContent(
    val id: String,
    val albumId: String,
    val type: ZendeskTopic
)
