/*
 * Builds and shows the app rating prompt and routes each of its three buttons to
 * RatingPromptManager: starting the intent from buildMarketIntent, snoozing, or calling
 * enableRatingDialog.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

object RatingDialogHelper {
    /**
     * dialog and which are unused; they mirror the dialog button listener arguments.
     */
    fun onPositiveClick(ratingManager: RatingPromptManager, activity: Activity, dialog: DialogInterface?, which: Int) {
        activity.startActivity(ratingManager.buildMarketIntent())
    }

    /**
     * The Later button defers the prompt through snoozeRating.
     */
    fun onNegativeClick(ratingManager: RatingPromptManager, dialog: DialogInterface?, which: Int) {
        ratingManager.snoozeRating()
    }

    fun onNeutralClick(ratingManager: RatingPromptManager, dialog: DialogInterface?, which: Int) {
        ratingManager.enableRatingDialog()
    }

    fun showRatingDialog(activity: Activity, ratingManager: RatingPromptManager) {
        // The dialog is not cancelable, so back presses and outside taps do not close it, and it
        // ends only through one of the three buttons.
        val dialog = AlertDialog.Builder(activity)
            .setMessage(R.string.rating_dialog_body)
            .setPositiveButton(R.string.rating_dialog_yes) { dialogInterface, which -> onPositiveClick(ratingManager, activity, dialogInterface, which) }
            .setNegativeButton(R.string.rating_dialog_later) { dialogInterface, which -> onNegativeClick(ratingManager, dialogInterface, which) }
            .setNeutralButton(R.string.no_thanks) { dialogInterface, which -> onNeutralClick(ratingManager, dialogInterface, which) }
            .setCancelable(false)
            .create()
        dialog.showSafely()
    }
}
