/*
 * Immutable value holding chat, album and file ids; equality compares all three.
 */
package unnamed

data class NewCommentEvent(
    val chatId: String,
    val albumId: String,
    val fileId: String,
)
