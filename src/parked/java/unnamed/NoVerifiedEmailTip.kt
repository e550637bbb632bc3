package unnamed

import android.content.Context
import android.view.View
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.settings.account.AccountSettingsActivity

class NoVerifiedEmailTip : Tip() {
    override fun getId(): String {
        return "no-verified-email"
    }

    override fun getPriority(): Int {
        return 1
    }

    override fun shouldShow(context: Context, location: TipDefinition.Location): Boolean {
        // blockingGet holds the calling thread until the manifest loads and rethrows any load
        // error.
        val account = App.accountStore().manifestStore().manifestV2Single().blockingGet()
        // The tip shows while the object returned by getOrCreateDefaultFolder is not verified.
        return !AccountPolicy.getOrCreateDefaultFolder(account).isVerified
    }

    override fun getIconRes(): Int {
        return R.drawable.ic_no_verified_email
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.no_verified_email_title)
    }

    override fun getDescription(context: Context): String {
        return context.getString(R.string.no_verified_email_description)
    }

    override fun onAction(activity: PrivateActivity, view: View, listener: TipDefinition.Listener?) {
        // The base action runs before account settings are opened.
        super.onAction(activity, view, listener)
        activity.startActivity(AccountSettingsActivity.createIntent(activity))
    }
}
