/*
 * Looks up the comments sheet's views by id from a given root, one findViewById per call with
 * nothing cached; @JvmStatic lets Java callers write ViewFinder.header(root).
 */
package unnamed

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.base.widget.IdenticonView

/** The views of the comments sheet (full_screen_comments). */
object ViewFinder {
    @JvmStatic fun sheetLayout(root: View): ConstraintLayout = root.findViewById(R.id.comments_sheet)
    @JvmStatic fun header(root: View): TextView = root.findViewById(R.id.comments_header)
    @JvmStatic fun recyclerView(root: View): RecyclerView = root.findViewById(R.id.comments_recycler)
    /**
     * Unlike its siblings, this id has no comments_ prefix.
     */
    @JvmStatic fun identicon(root: View): IdenticonView = root.findViewById(R.id.identicon)
    @JvmStatic fun commentInput(root: View): EditText = root.findViewById(R.id.comment_input)
}
