/*
 * Maps visibility flags onto four action buttons and an optional floating menu. Implementers
 * supply the flags and call applyVisibility once the views exist.
 */
package unnamed

import android.view.View
import android.widget.ImageButton

import com.galtetor.app.base.widget.FloatingActionMenu

interface ActionBarVisibility {
    val isActive: Boolean
    val isDeleteVisible: Boolean
    val isExportVisible: Boolean
    val isFabVisible: Boolean
    val isMoveVisible: Boolean
    val isShareVisible: Boolean

    fun applyVisibility(
        share: ImageButton,
        export: ImageButton,
        move: ImageButton,
        delete: ImageButton,
        fab: FloatingActionMenu?
    ) {
        share.visibility = if (isShareVisible) View.VISIBLE else View.GONE
        export.visibility = if (isExportVisible) View.VISIBLE else View.GONE
        move.visibility = if (isMoveVisible) View.VISIBLE else View.GONE
        delete.visibility = if (isDeleteVisible) View.VISIBLE else View.GONE
        // A hidden menu is marked removed with setRemoved(true) rather than set to GONE, and a
        // null menu is skipped in both branches.
        if (isFabVisible) {
            fab?.visibility = View.VISIBLE
        } else {
            fab?.setRemoved(true)
        }
    }
}
