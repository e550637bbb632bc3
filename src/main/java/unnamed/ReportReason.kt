/*
 * Lists the reasons a report can give, each with a lowercase string tag.
 */
package unnamed

enum class ReportReason(val tag: String) {
    ILLEGAL("illegal"),
    DISLIKE("dislike"),
    OTHER("other"),
    UNKNOWN("unknown");
}
