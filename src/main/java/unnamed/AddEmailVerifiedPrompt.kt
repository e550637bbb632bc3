/*
 * Offers an action card that is eligible only when the account's unsynced record is at the
 * VERIFIED login stage and its default folder has no email, and whose button opens account
 * settings. The eligibility check blocks on the manifest load, which is why it is marked for
 * worker threads. The primary action runs the base handling first and then starts the settings
 * screen through a helper that logs and skips a null intent.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.annotation.WorkerThread
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.settings.account.AccountSettingsActivity
import com.safedk.android.utils.Logger

class AddEmailVerifiedPrompt : ActionCard() {
    @WorkerThread
    override fun isEligible(context: Context, location: Location): Boolean {
        // blockingGet holds the calling thread until the manifest single emits, and any error from
        // that single is thrown here.
        val manager = App.accountStore.manifestLoader().manifestV2Single().blockingGet()
        if (manager.unsyncedRecord.localState != LoginStage.VERIFIED) {
            return false
        }
        // TextUtils.isEmpty treats a null email and an empty email the same, so either one makes
        // the card eligible.
        return TextUtils.isEmpty(AccountPolicy.getOrCreateDefaultFolder(manager).email)
    }

    override val id: String get() = "add-email-verified"

    override val priority: Int get() = 1

    override val iconRes: Int get() = RDrawable.add_email_verified_icon

    override val titleRes: Int get() = RString.add_email_verified_title

    override val subtitleRes: Int get() = RString.add_email_verified_subtitle

    override val buttonTextRes: Int get() = RString.add_email_verified_button

    override fun onPrimaryAction(activity: PrivateActivity, view: View, listener: Listener?) {
        super.onPrimaryAction(activity, view, listener)
        // The settings intent is built from the view's context but started from the activity.
        safedkStartActivity(activity, AccountSettingsActivity.createIntent(view.context))
    }

    companion object {
        // Logs the call before starting the activity; a null intent is ignored.
        @JvmStatic
        fun safedkStartActivity(activity: PrivateActivity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/galtetor/app/base/view/PrivateActivity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
