/*
 * A tip card with a fixed id and priority 1, shown while the account's default folder from the
 * manifest is not verified; its button opens account settings.
 */
package unnamed

import android.content.Context
import android.view.View
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.settings.account.AccountSettingsActivity

class NoVerifiedEmailTip : ActionCard() {
    override val id: String get() {
        return "no-verified-email"
    }

    override val priority: Int get() {
        return 1
    }

    override fun shouldShow(context: Context, location: AlbumHint.Location): Boolean {
        // blockingGet blocks the calling thread until the manifest is loaded and throws if loading
        // fails.
        val account = App.accountStore().manifestStore().manifestV2Single().blockingGet()
        return !AccountPolicy.getOrCreateDefaultFolder(account).isVerified
    }

    override val iconRes: Int get() {
        return R.drawable.ic_no_verified_email
    }

    override val titleRes: Int get() {
        return R.string.no_verified_email_title
    }

    override val subtitleRes: Int get() {
        return R.string.no_verified_email_description
    }

    override val buttonTextRes: Int get() = R.string.no_verified_email_action

    override fun onPrimaryAction(activity: PrivateActivity, view: View, listener: AlbumHint.Listener?) {
        super.onPrimaryAction(activity, view, listener)
        // Runs the base action first, then opens the account settings screen.
        activity.startActivity(AccountSettingsActivity.createIntent(activity))
    }
}
