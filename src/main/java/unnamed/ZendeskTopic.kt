/*
 * Maps each support topic to its Zendesk tag, display label and analytics property name.
 */
package unnamed

enum class ZendeskTopic(val zendeskTag: String, val zendeskLabel: String, val analyticsProperty: String) {
    FILE("file_id", "File ID", "file id"),
    COMMENT("comment_id", "Comment ID", "comment id");
}
