package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

object RatingDialogHelper {
    /**
     * di and i are unused; they mirror the dialog button listener arguments.
     */
    fun onPositiveClick(ratingManager: RatingPromptManager, activity: Activity, di: DialogInterface?, i: Int) {
        activity.startActivity(ratingManager.buildMarketIntent())
    }

    fun onNegativeClick(ratingManager: RatingPromptManager, di: DialogInterface?, i: Int) {
        ratingManager.snoozeRating()
    }

    fun onNeutralClick(ratingManager: RatingPromptManager, di: DialogInterface?, i: Int) {
        ratingManager.enableRatingDialog()
    }

    fun showRatingDialog(activity: Activity, ratingManager: RatingPromptManager) {
        // Not cancelable, so back presses and outside taps can't dismiss it; closing takes one of
        // the three buttons, each of which runs its handler.
        val dialog = AlertDialog.Builder(activity)
            .setMessage(R.string.rating_dialog_body)
            .setPositiveButton(R.string.rating_dialog_yes) { di, i -> onPositiveClick(ratingManager, activity, di, i) }
            .setNegativeButton(R.string.rating_dialog_later) { di, i -> onNegativeClick(ratingManager, di, i) }
            .setNeutralButton(R.string.no_thanks) { di, i -> onNeutralClick(ratingManager, di, i) }
            .setCancelable(false)
            .create()
        dialog.showSafely()
    }
}
