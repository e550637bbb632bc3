package unnamed

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.galtetor.app.frontdoor.FrontDoorActivity

/** What the invite screens do when an invite can't be joined, and how they leave. */
object InviteViewHelper {

    /** Tells that the invite failed; the user may try the code again or go on to the app. */
    fun handleError(activity: Activity, error: Throwable, inviteCode: String?, presenter: SharingInvitePresenter) {
        Logs.trace("invite $inviteCode failed: $error")
        AlertDialog.Builder(activity)
            .setMessage(R.string.fv_activity_vault_invite_error)
            .setPositiveButton(R.string.retry) { _, _ -> inviteCode?.let(presenter::verifyInviteCode) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> openFrontDoor(activity) }
            .setCancelable(false)
            .show()
    }

    fun openFrontDoor(activity: Activity) {
        activity.startActivity(FrontDoorActivity.createIntent(activity))
        activity.finish()
    }
}
