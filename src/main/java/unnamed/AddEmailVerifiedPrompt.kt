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
        val manager = App.accountStore.manifestLoader().manifestV2Single().blockingGet() as AccountManager2
        if (manager.unsyncedRecord.loginStage() != LoginStage.VERIFIED) {
            return false
        }
        return TextUtils.isEmpty(AccountPolicy.getOrCreateDefaultFolder(manager).email())
    }

    override fun getIdentifier(): String = "add-email-verified"

    override fun getPriority(): Int = 1

    override fun getIconRes(): Int = RDrawable.add_email_verified_icon

    override fun getTitleRes(): Int = RString.add_email_verified_title

    override fun getSubtitleRes(): Int = RString.add_email_verified_subtitle

    override fun getButtonTextRes(): Int = RString.add_email_verified_button

    override fun onPrimaryAction(activity: PrivateActivity, view: View, listener: Listener?) {
        super.onPrimaryAction(activity, view, listener)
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
