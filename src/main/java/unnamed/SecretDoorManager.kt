/*
 * Stores the secret door switch and the chosen launcher alias in preferences and, for the
 * AppFlavor.MORPHEUS brand, swaps which launcher component is enabled through PackageManager.
 * setChangeIcon saves its flag and then calls updateLauncherIcon, which picks the stored alias, or
 * null for the normal entry.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.galtetor.app.App

class SecretDoorManager(
        private val appContext: Context = App.instance,
        private val accountManifest: AccountManager2
) : BasePreferences(appContext) {

    val isEnabled: Boolean
        get() = AppBrand.brand == AppFlavor.MORPHEUS || (accountManifest.hasFeature(PremiumFeature2.SECRET_DOOR)
                && preferences().getBoolean("pref_secret_door", false))

    var secretDoorType: LauncherAlias
        get() = typeFromId(preferences().getInt(
            "pref_secret_door_type",
            if (AppBrand.brand == AppFlavor.MORPHEUS) LauncherAlias.CALCULATOR.id else LauncherAlias.SCANNER.id
        ))
        set(type) {
            editor().putInt("pref_secret_door_type", type.id).apply()
        }

    fun setSecretDoorEnabled(enabled: Boolean) {
        editor().putBoolean("pref_secret_door", enabled).apply()
    }

    fun updateLauncherIcon(changeIcon: Boolean) {
        val newType: LauncherAlias? = if (changeIcon) {
            secretDoorType
        } else {
            null
        }
        applyLauncherAlias(newType)
    }

    fun setChangeIcon(status: Boolean) {
        editor().putBoolean("pref_secret_door_change_icon", status).apply()
        updateLauncherIcon(status)
    }

    /**
     * Brands other than MORPHEUS leave components untouched. Example: CALCULATOR enables its
     * alias, disables every other alias, then disables the normal entry. With null, the normal
     * entry is enabled and all aliases are disabled.
     */
    private fun applyLauncherAlias(type: LauncherAlias?) {
        if (AppBrand.brand == AppFlavor.MORPHEUS) {
            val pm = appContext.packageManager

            // Enable the selected alias first, then disable all the others
            pm.setComponentEnabledSetting(
                toComponentName(
                    type
                ),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )

            LauncherAlias.values()
                    .filter { it != type }
                    .map(::toComponentName)
                    .forEach {
                        pm.setComponentEnabledSetting(it, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP)
                    }

            // Only a real alias replaces the normal entry; with null, the normal entry was just
            // enabled above and must stay so.
            if (type != null) {
                pm.setComponentEnabledSetting(
                    toComponentName(
                        null
                    ),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            }
        }
    }

    private fun typeFromId(id: Int): LauncherAlias {
        return LauncherAlias.values().firstOrNull { it.id == id } ?: LauncherAlias.SCANNER
    }

    private fun toComponentName(type: LauncherAlias?): ComponentName {
        // null maps to NormalLaunchAlias, and every component lives in one fixed package.
        val alias = type?.alias ?: "com.getkeepsafe.morpheus.NormalLaunchAlias"
        return ComponentName("com.getkeepsafe.morpheus", alias)
    }

    companion object
}
