package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/** The confirmation dialogs of AlertDialogs and the dialog fragments, as the screens call them. */
object AlertDialogHelper {
    /** An OK/Cancel confirmation, already shown; null once the activity is finishing. */
    @JvmStatic
    fun createConfirmation(activity: Activity, message: String?): AlertDialog? = AlertDialogs.createOkCancelDialog(activity, message)

    @JvmStatic
    fun createConfirmDialog(activity: Activity, message: String?): AlertDialog? = AlertDialogs.createOkCancelDialog(activity, message)

    @JvmStatic
    fun showConfirmDialog(activity: Activity, message: String?): AlertDialog? = AlertDialogs.createOkCancelDialog(activity, message)

    @JvmStatic
    fun create(activity: Activity, message: String?): AlertDialog? = AlertDialogs.createOkCancelDialog(activity, message)

    /** A confirmation with only OK, whose [okListener] runs when it is pressed. */
    @JvmStatic
    fun showConfirmDialog(activity: Activity, okListener: DialogInterface.OnClickListener): AlertDialog? =
        AlertDialogs.createTitleConfirmDialog(activity, okListener)

    @JvmStatic
    fun showLoggedOutDialog(activity: Activity, okListener: DialogInterface.OnClickListener): AlertDialog? =
        AlertDialogs.createTitleConfirmDialog(activity, okListener)

    @JvmStatic
    fun show(dialog: Dialog, activity: Activity) {
        if (!activity.isFinishing) AlertDialogs.showSafely(dialog)
    }

    /** Shows [dialog] under [tag], replacing one already shown under it. */
    @JvmStatic
    fun showDialog(activity: FragmentActivity, dialog: DialogFragment, tag: String) {
        val manager = activity.supportFragmentManager
        (manager.findFragmentByTag(tag) as? DialogFragment)?.dismissAllowingStateLoss()
        if (!manager.isStateSaved) dialog.show(manager, tag)
    }

    @JvmStatic
    fun showDialogFragment(activity: FragmentActivity, dialog: DialogFragment, tag: String) = showDialog(activity, dialog, tag)

    /** The same for the platform's dialog fragments (AlertDialogs.showFragmentDialog). */
    @JvmStatic
    fun showDialog(activity: Activity, dialog: android.app.DialogFragment, tag: String) =
        AlertDialogs.showFragmentDialog(activity, dialog, tag)

    @JvmStatic
    fun showDialogFragment(activity: Activity, dialog: android.app.DialogFragment, tag: String) =
        AlertDialogs.showFragmentDialog(activity, dialog, tag)
}
