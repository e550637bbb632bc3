/*
 * Lists the rows of a settings screen as enum constants. Each constant pairs a drawable resource
 * id with a string resource id. The companion groups them into core, account and support sections.
 * Which rows appear depends on AppBrand.brand, which is read again on every access. The account
 * section also depends on whether the account has the SYNC feature. Each call or property read
 * builds a new list.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import java.util.Collections

enum class SettingsItem(
    @field:DrawableRes val icon: Int,
    @field:StringRes val title: Int,
) {
    ACCOUNT(DrawableIds.accountIcon, ResourceIds.accountTitle),
    PREMIUM(DrawableIds.premiumIcon, ResourceIds.premiumTitle),
    LOCK_SCREEN(DrawableIds.lockScreenIcon, ResourceIds.lockScreenTitle),
    APP_DISGUISE(DrawableIds.appDisguiseIcon, ResourceIds.appDisguiseTitle),
    PRIVATE_CLOUD(DrawableIds.privateCloudIcon, ResourceIds.privateCloudTitle),
    THEMES(DrawableIds.themesIcon, ResourceIds.themesTitle),
    BREAKIN_ALERTS(DrawableIds.breakinAlertsIcon, ResourceIds.breakinAlertsTitle),
    FAKE_PIN(DrawableIds.fakePinIcon, ResourceIds.fakePinTitle),
    SECRET_DOOR(DrawableIds.secretDoorIcon, ResourceIds.secretDoorTitle),
    ALBUM_LOCK(DrawableIds.albumLockIcon, ResourceIds.albumLockTitle),
    HELP_SUPPORT(DrawableIds.helpSupportIcon, ResourceIds.helpSupportTitle),
    ABOUT(DrawableIds.aboutIcon, ResourceIds.aboutTitle),
    ;

    companion object {
        /**
         * The MORPHEUS brand omits SECRET_DOOR, giving three items. Every other brand gets four,
         * in the order shown.
         */
        val coreFeatures: List<SettingsItem> get() = when (AppBrand.brand) {
            AppFlavor.MORPHEUS ->
                mutableListOf(
                    BREAKIN_ALERTS,
                    FAKE_PIN,
                    ALBUM_LOCK,
                )
            else ->
                mutableListOf(
                    BREAKIN_ALERTS,
                    FAKE_PIN,
                    SECRET_DOOR,
                    ALBUM_LOCK,
                )
        }

        /**
         * The order is fixed: ACCOUNT, PREMIUM and LOCK_SCREEN, then APP_DISGUISE for MORPHEUS
         * only, then PRIVATE_CLOUD when SYNC is present, then THEMES. For example, MORPHEUS
         * without SYNC gives five items. The result is an unmodifiable view, so add or remove
         * calls on it throw UnsupportedOperationException.
         */
        fun getAccountFeatures(accountManifest: AccountManager2): List<SettingsItem> {
            val current = AppBrand.brand
            val features = ArrayList<SettingsItem>()
            features.add(ACCOUNT)
            features.add(PREMIUM)
            features.add(LOCK_SCREEN)
            if (current == AppFlavor.MORPHEUS) {
                features.add(APP_DISGUISE)
            }
            if (AccountPolicy.hasFeature(AccountFeature.SYNC, accountManifest)) features.add(PRIVATE_CLOUD)
            features.add(THEMES)
            return Collections.unmodifiableList(features)
        }

        val supportFeatures: List<SettingsItem> get() = listOf(HELP_SUPPORT, ABOUT)
    }
}
