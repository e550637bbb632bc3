/*
 * Feeds a settings screen its item lists and turns a picked item into a screen launch. When
 * constructed, it reports three groups to the listener: the items derived from the account
 * manifest, the core items and the support items. openSetting then builds an intent with the
 * target screen's own factory and starts it from the held activity.
 */
package unnamed

import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.help.HelpActivity
import com.galtetor.app.monetization.upsell.UpsellActivity
import com.galtetor.app.morpheus.settings.AppDisguiseSettingsActivity
import com.galtetor.app.secretdoor.SecretDoorSettingsActivity
import com.galtetor.app.settings.about.AboutSettingsActivity
import com.galtetor.app.settings.account.AccountSettingsActivity
import com.galtetor.app.settings.albumlock.AlbumLockSettingsActivity
import com.galtetor.app.settings.breakinalerts.BreakinAlertsSettingsActivity
import com.galtetor.app.settings.fakepin.FakePinSettingsActivity
import com.galtetor.app.settings.lockscreen.LockScreenSettingsActivity
import com.galtetor.app.settings.theme.ThemeSettingsActivity
import com.galtetor.app.sync.privatecloud.PrivateCloudActivity
import unnamed.SettingsItem.*

class SettingsNavigator(
    private val activity: PrivateActivity,
    view: SettingsListener,
    accountManifest: AccountManager2 = App.accountStore.accountManifestRepository().accountManifest().blockingGet()
) {

    // The default manifest argument is fetched with blockingGet, so constructing without one
    // blocks the calling thread until the account store answers.
    init {
        // Only this group is computed here from the manifest; the next two calls pass values read
        // straight from SettingsItem.
        view.onSettingsChanged(SettingsItem.getAccountFeatures(accountManifest))
        view.onSettingsLoaded(SettingsItem.coreFeatures)
        view.onSettingsReset(SettingsItem.supportFeatures)
    }

    // The screen is started and the call returns at once; no result is awaited and nothing is sent
    // back to the listener.
    fun openSetting(setting: SettingsItem) {
        when (setting) {
            ACCOUNT -> activity.startActivity(AccountSettingsActivity.createIntent(activity))
            // The upsell screen gets the fixed string "account_status", not a value taken from the
            // item.
            PREMIUM -> activity.startActivity(UpsellActivity.createDefaultIntent(activity, "account_status"))
            LOCK_SCREEN -> activity.startActivity(LockScreenSettingsActivity.newIntent(activity))
            APP_DISGUISE -> activity.startActivity(AppDisguiseSettingsActivity.createIntent(activity))
            PRIVATE_CLOUD -> activity.startActivity(PrivateCloudActivity.createIntent(activity))
            THEMES -> activity.startActivity(ThemeSettingsActivity.createInitialIntent(activity))
            BREAKIN_ALERTS -> activity.startActivity(BreakinAlertsSettingsActivity.launcher.newIntent(activity))
            FAKE_PIN -> activity.startActivity(FakePinSettingsActivity.createIntent(activity, false))
            SECRET_DOOR -> activity.startActivity(SecretDoorSettingsActivity.createIntent(activity))
            ALBUM_LOCK -> activity.startActivity(AlbumLockSettingsActivity.launcher.newIntent(activity))
            HELP_SUPPORT -> activity.startActivity(HelpActivity.createIntent(activity))
            ABOUT -> activity.startActivity(AboutSettingsActivity.newIntent(activity))
        }
    }
}
