package unnamed

import android.app.Activity
import android.content.Context
import androidx.annotation.PluralsRes
import androidx.appcompat.app.AlertDialog

/** An action on all selected items. */
interface SelectionAction {

    /** Plurals resource for the action's title. */
    @PluralsRes fun getSelectionTitleRes(): Int

    /** Processes all selected items. */
    fun processSelection(items: Collection<DownloadTask>,
                         analytics: Analytics,
                         context: Context): Boolean

    /** Creates the dialog of this action, or null if there is none. */
    fun createDialog(activity: Activity, count: Int): AlertDialog?
}
