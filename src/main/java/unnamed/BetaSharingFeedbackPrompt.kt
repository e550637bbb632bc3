/*
 * Decides when to show a one-time card asking sharing-beta users for feedback, and records their
 * answer. isEligible needs sharing enabled, three days since the first eligibility check, no
 * earlier dismissal, and the hint flag. Either button stores the dismissed flag, so the card never
 * qualifies again, and the primary button also opens the feedback URL in a viewer.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.galtetor.app.base.view.PrivateActivity

class BetaSharingFeedbackPrompt : ActionCard() {

    override fun isEligible(context: Context, location: AlbumHint.Location): Boolean {
        // isDueForPrompt runs only after the sharing check and may write the activation date as a
        // side effect, so the first call that gets this far always returns false.
        return SharingPrefs.isSharingEnabled()
                && isDueForPrompt(context)
                && !context.sharedPreferences().getBoolean(PREF_FEEDBACK_DISMISSED)
                && SharingBetaHints.shouldShowFeedbackHint
    }

    override val id = "beta-sharing-feedback"
    override val priority = 1
    override val titleRes = RID.IDS.beta_sharing_feedback_prompt_title
    override val subtitleRes = RID.IDS.beta_sharing_feedback_prompt_body
    override val iconRes = RID.DRAWABLE.ic_beta
    override val buttonTextRes = RID.IDS.beta_sharing_feedback_prompt_give_feedback
    override val secondaryButtonTextRes = RID.IDS.beta_sharing_feedback_prompt_no_thank_you

    override fun onPrimaryAction(activity: PrivateActivity, view: View, listener: AlbumHint.Listener?) {
        super.onPrimaryAction(activity, view, listener)

        view.context.sharedPreferences().edit()
                .putBoolean(PREF_FEEDBACK_DISMISSED, true)
                .apply()

        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(SharingBetaHints.feedbackUrl)))
    }

    override fun onSecondaryAction(view: View, listener: AlbumHint.Listener?) {
        super.onSecondaryAction(view, listener)

        view.context.sharedPreferences().edit()
                .putBoolean(PREF_FEEDBACK_DISMISSED, true)
                .apply()
    }

    private fun isDueForPrompt(context: Context): Boolean {
        if (!SharingPrefs.isSharingEnabled()) return false

        val prefs = SharingPrefs
        val activationDate = prefs.getActivationDate(context)
        // the first check records the activation date; the prompt is due 3 days after it
        if (activationDate <= 0) {
            // A missing or non-positive date is replaced by the current time; eligibility can only
            // start on a later call.
            prefs.setActivationDate(System.currentTimeMillis())
            return false
        }

        // Three days is 1000 × 3600 × 24 × 3 = 259,200,000 ms, and the comparison below is strict.
        val millisInThreeDays = 1000L * 3600 * 24 * 3
        return System.currentTimeMillis() - activationDate > millisInThreeDays
    }

    companion object {
        private const val PREF_FEEDBACK_DISMISSED = "beta-sharing-feedback-dismissed"
    }
}
