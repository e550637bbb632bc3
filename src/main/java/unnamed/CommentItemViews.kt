/*
 * Finds the author badge, author, date and text views of one comment row by id. requireViewById
 * throws instead of returning null when the row lacks an id, so a wrong layout fails at the lookup
 * rather than later.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.galtetor.app.base.widget.IdenticonView

/** The views of one comment row (comment_list_item). */
object CommentItemViews {
    @JvmStatic fun getAuthorBadge(item: View): IdenticonView = item.requireViewById<IdenticonView>(R.id.author_badge)
    @JvmStatic fun getAuthorView(item: View): TextView = item.requireViewById<TextView>(R.id.author)
    @JvmStatic fun getDate(item: View): TextView = item.requireViewById<TextView>(R.id.date)
    @JvmStatic fun getCommentText(item: View): TextView = item.requireViewById<TextView>(R.id.comment_text)
}
