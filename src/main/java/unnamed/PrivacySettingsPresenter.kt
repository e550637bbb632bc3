/*
 * Hands every legal link type to the bound view. When the policy or terms type is picked, it opens
 * that page in an in-app web activity; other types do nothing.
 */
package unnamed

import android.content.Intent
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.web.WebActivity
import com.safedk.android.utils.Logger

class PrivacySettingsPresenter
constructor(private val activity: PrivateActivity) : BasePresenter<SettingsConsumer>() {
    override fun bindView(view: SettingsConsumer) {
        super.bindView(view)
        // values() passes every constant in declaration order.
        view.applySettings(LegalLinkType.values())
    }

    fun openLegalLink(setting: LegalLinkType) {
        // Any other type returns here, before an intent is built or anything is logged.
        val url: String = when (setting) {
            LegalLinkType.PRIVACY_POLICY -> "https://www.privatevault.example/privacy-policy/"
            LegalLinkType.TERMS_OF_SERVICE -> "https://www.privatevault.example/terms-of-service/"
            else -> return
        }
        safeStartActivity(activity, WebActivity.createIntent(activity, url))
    }

    companion object {
        // Logs the launch for SafeDK and skips a missing intent
        @JvmStatic
        fun safeStartActivity(activity: PrivateActivity, intent: Intent?) {
            // The debug line is written before the null check, so it appears even when nothing is
            // launched.
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/galtetor/app/base/view/PrivateActivity;->startActivity(Landroid/content/Intent;)V")
            // A null intent is skipped without an error.
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
