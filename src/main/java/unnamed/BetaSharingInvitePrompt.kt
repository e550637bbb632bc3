/*
 * Decides whether to show a card inviting the user into the sharing beta, and handles its two
 * buttons. shouldShow passes only in the private location, while sharing is off, the card has not
 * been dismissed, and SharingBetaHints allows the invite hint. Either button writes the dismiss
 * flag to shared preferences, so the card stops showing after one answer. Accepting also turns
 * sharing on, records the activation time and opens MainActivity.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.edit
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.main.MainActivity
import com.safedk.android.utils.Logger

class BetaSharingInvitePrompt : ActionCard() {

    /**
     * All four conditions must hold. Nothing here clears KEY_DISMISS, so once it is true the card
     * stays hidden.
     */
    override fun shouldShow(context: Context, location: AlbumHint.Location): Boolean {
        return location == AlbumHint.Location.PRIVATE
                && !SharingPrefs.isSharingEnabled()
                && !context.sharedPreferences().getBoolean(KEY_DISMISS, false)
                && SharingBetaHints.shouldShowInviteHint
    }

    override val id get() = "beta-sharing-invite"

    override val priority get() = 1

    override val titleRes get() = R.string.hint_a_sharing_beta_invite_title

    override val subtitleRes get() = R.string.hint_a_sharing_beta_invite_description

    override val iconRes get() = R.drawable.ic_beta_sharing_invite

    override val buttonTextRes get() = R.string.hint_a_sharing_beta_invite_action

    override val secondaryButtonTextRes get() = R.string.yes_no_prompt_button_no

    override fun onPrimaryAction(activity: PrivateActivity, root: View, listener: AlbumHint.Listener?) {
        super.onPrimaryAction(activity, root, listener)
        App.analytics().track(AnalyticsEvent2.sharingGlobalEnabled, "invited" to false)
        // Sharing is enabled and the activation time is stored, in epoch milliseconds, before
        // navigating, so MainActivity starts with sharing already on.
        SharingPrefs.setSharingEnabled(true)
        SharingPrefs.setActivationDate(System.currentTimeMillis())
        activity.sharedPreferences().edit { putBoolean(KEY_DISMISS, true) }
        startActivityLogged(activity, MainActivity.newIntent(activity, 1))
    }

    override fun onSecondaryAction(root: View, listener: AlbumHint.Listener?) {
        super.onSecondaryAction(root, listener)
        root.context.sharedPreferences().edit { putBoolean(KEY_DISMISS, true) }
    }

    companion object {
        private const val KEY_DISMISS = "beta-sharing-invite-dismissed"

        // Logs the call for SafeDK, then starts the activity; a null intent is ignored
        @JvmStatic
        fun startActivityLogged(activity: PrivateActivity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/galtetor/app/base/view/PrivateActivity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }

}
