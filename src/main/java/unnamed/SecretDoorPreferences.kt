/*
 * Persists which decoy mode is active as an enum name in a private "secret_door_preferences" file,
 * which is opened lazily along with the default preferences. Reading falls back to a
 * brand-dependent default when the feature is unavailable. For the MORPHEUS brand, construction
 * copies a legacy integer setting into the mode and records the value it applied, so the copy
 * repeats only after that setting changes.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.core.content.edit

class SecretDoorPreferences(val context: Context, val accountManifest: AccountManager2) {
    val secretDoorPrefs: Lazy<SharedPreferences> =
        LazyFactory.createSynchronizedLazy { createSecretDoorPreferences(this) }
    val defaultPrefs: Lazy<SharedPreferences> = LazyFactory.createSynchronizedLazy { createDefaultPreferences(this) }
    val secretDoorPreferences: SharedPreferences get() = secretDoorPrefs.value
    val defaultPreferences: SharedPreferences get() = defaultPrefs.value
    var secretDoorType: DecoyMode2
        get() {
            // MORPHEUS always counts as having the feature. Other brands need the account to grant
            // SECRET_DOOR; otherwise any stored value is ignored and NONE is returned.
            val hasFeature = AppBrand.brand == AppFlavor.MORPHEUS || accountManifest.hasFeature(PremiumFeature2.SECRET_DOOR)
            val defaultValue =
                if (AppBrand.brand == AppFlavor.MORPHEUS) DecoyMode2.CALCULATOR else DecoyMode2.NONE
            return if (!hasFeature) {
                defaultValue
            } else {
                val doorName = secretDoorPreferences.getString(KEY_SECRET_DOOR, defaultValue.name)
                // A stored name that matches no DecoyMode2 constant makes valueOf throw
                // IllegalArgumentException.
                DecoyMode2.valueOf(doorName ?: defaultValue.name)
            }
        }
        set(value) {
            secretDoorPreferences.edit { putString(KEY_SECRET_DOOR, value.name) }
        }

    /**
     * Runs after the property initializers above, which must stay declared first or the lazies
     * would still be null here.
     */
    init {
        // -1 means nothing has been applied yet. With the legacy default of 1, a first MORPHEUS
        // launch sets CALCULATOR and records 1.
        val lastAppliedValue = secretDoorPreferences.getInt(KEY_LAST_APPLIED_VALUE, -1)
        val expectedValue = defaultPreferences.getInt(KEY_UILOCK_LEGACY, 1)

        if (AppBrand.brand == AppFlavor.MORPHEUS && lastAppliedValue != expectedValue) {
            // Values other than 0 or 1 leave the mode unchanged, but they are still recorded and
            // so are not retried.
            when (expectedValue) {
                0 -> secretDoorType = DecoyMode2.SCANNER
                1 -> secretDoorType = DecoyMode2.CALCULATOR
            }
            secretDoorPreferences.edit { putInt(KEY_LAST_APPLIED_VALUE, expectedValue) }
        }
    }


    companion object {
        private const val KEY_SECRET_DOOR = "secret_door"
        private const val KEY_LAST_APPLIED_VALUE = "migrated_value"
        private const val KEY_UILOCK_LEGACY = "pref_secret_door_type"

        private fun createSecretDoorPreferences(preferences: SecretDoorPreferences): SharedPreferences =
            preferences.context.getSharedPreferences("secret_door_preferences", Context.MODE_PRIVATE)

        private fun createDefaultPreferences(preferences: SecretDoorPreferences): SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(preferences.context)
    }
}
