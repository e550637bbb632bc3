/*
 * Shows a yes/no dialog asking whether a help page helped, and stores which pages were rated as
 * booleans keyed by page in the faq_feedback preferences.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

/** Asks whether a help page was useful; each answer runs its callback with the button pressed. */
class FeedbackPrompt private constructor(private val dialog: AlertDialog) {

    fun show() = dialog.show()

    companion object {
        fun create(activity: Activity, onYes: (View) -> Unit, onNo: (View) -> Unit): FeedbackPrompt {
            val dialog = AlertDialog.Builder(activity)
                .setMessage(R.string.faq_feedback_question)
                .setPositiveButton(R.string.faq_feedback_yes, null)
                .setNegativeButton(R.string.faq_feedback_no, null)
                .create()
            // The buttons get no listener at build time. Their listeners are set once the dialog
            // is shown, when getButton returns the buttons, and each handler runs its callback
            // before dismissing the dialog explicitly.
            dialog.setOnShowListener {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { onYes(it); dialog.dismiss() }
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener { onNo(it); dialog.dismiss() }
            }
            return FeedbackPrompt(dialog)
        }
    }
}

/** Whether feedback on the help page [key] was given. */
fun isRated(context: Context, key: String): Boolean = context.sharedPreferences("faq_feedback").getBoolean(key, false)

/**
 * Stores true under key with apply, so the disk write happens in the background; isRated gives
 * false for any key never stored.
 */
fun markRated(context: Context, key: String) {
    context.sharedPreferences("faq_feedback").edit().putBoolean(key, true).apply()
}
