/*
 * Action card that asks the user to finish verifying the default email. Eligibility, the subtitle
 * and the secondary action each block on the latest accounts and resolve the default folder
 * through AccountPolicy. The primary action opens the verification interstitial, and the secondary
 * action restarts verification and confirms it with a snackbar.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.galtetor.app.App
import com.galtetor.app.accountentry.verifyinterstitial.VerifyEmailInterstitialActivity
import com.galtetor.app.base.view.PrivateActivity
import com.safedk.android.utils.Logger
import java.util.UnknownFormatConversionException

class VerifyEmailPrompt : ActionCard() {
    /**
     * Eligible only when the default email is unverified and the flag key_has_confirmed_email in
     * the VerifyEmailInterstitialActivity preferences is true; a missing flag reads as false and
     * hides the card.
     */
    override fun isEligible(context: Context, location: AlbumHint.Location): Boolean {
        // Blocks on the latest accounts; an already verified default email makes the card ineligible.
        val catchAllFolder = AccountPolicy.getOrCreateDefaultFolder(App.accountStore.accounts.latest().blockingGet())
        if (catchAllFolder.isVerified) {
            return false
        }
        val prefs = context.sharedPreferences("VerifyEmailInterstitialActivity")
        if (!prefs.getBoolean("key_has_confirmed_email", false)) {
            return false
        }
        return true
    }

    override val id = "finish-verification"
    override val priority = -1
    override val iconRes = R.drawable.ram_icon_secure
    override val titleRes = R.string.verify_email_title
    override val subtitleRes = -1

    @SuppressLint("StringFormatInvalid")
    override fun getSubtitle(context: Context): String {
        // Formats the subtitle with the default email; on a format conversion error the email is
        // fetched again for the log message and an empty subtitle is returned.
        try {
            return context.getString(R.string.verify_email_subtitle,
                    AccountPolicy.getOrCreateDefaultFolder(App.accountStore.accounts.latest().blockingGet()).email)
        } catch (e: UnknownFormatConversionException){
            val catchAllName = AccountPolicy.getOrCreateDefaultFolder(App.accountStore.accounts.latest().blockingGet()).email
            Logger2.ErrorLogger.log(e, "Error displaying verify email hint for: $catchAllName")
            return ""
        }
    }
    override val buttonTextRes = R.string.verify_email_button
    override val secondaryButtonTextRes: Int = R.string.verify_email_secondary_button
    override val maxShowCount: Int = 1
    override fun onPrimaryAction(activity: PrivateActivity, view: View, listener: AlbumHint.Listener?) {
        // A null intent from createIntent is tolerated: startActivityWithLog then logs and returns
        // without starting anything.
        startActivityWithLog(view.context, VerifyEmailInterstitialActivity.createIntent(view.context))
    }

    override fun onSecondaryAction(view: View, listener: AlbumHint.Listener?) {
        // The default email goes back to NEW (so its verification is sent again) before the
        // confirmation snackbar is shown.
        AccountPolicy.getOrCreateDefaultFolder(App.accountStore.accounts.latest().blockingGet()).tryStartVerification(App.cachedValue)
        Snackbar.make(view, R.string.verify_email_sent_message, Snackbar.LENGTH_LONG).show()
    }

    companion object {
        /**
         * Logs the call, then starts [intent] from [context] unless it is null.
         */
        @JvmStatic
        fun startActivityWithLog(context: Context, intent: Intent?) {
            // Logs before the null check, so the call is recorded even when no activity starts.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
