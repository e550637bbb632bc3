package unnamed

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import io.reactivex.Single

/**
 * Manages pin theme preferences. The pin theme is kept aside while the theme feature is unavailable
 * and restored once it is available again.
 */
class ThemePreferences(
    context: Context,
    private val accountSingle: Single<AccountManager2>
) : BasePreferences(context) {

    /**
     * Stays unset until loadAccountManifest runs, and each reader below checks it or needs it set
     * first.
     */
    private lateinit var accountManifest: AccountManager2

    fun getTheme(): Theme {
        // Before the manifest loads, the stored theme is returned without any feature check and
        // nothing is stashed or restored.
        if (!this::accountManifest.isInitialized) {
            val id = preferences().getInt(KEY_PIN_THEME, Theme.DEFAULT.id)
            val theme = Theme.fromId(id)
            ErrorLogger.log("Account manifest not yet initialized using $theme")
            return theme
        }

        if (!AccountPolicy.hasFeature(PremiumFeature2.PIN_THEMES, accountManifest)) {
            // The stash is written only once, so later calls never overwrite it with the default.
            if (!preferences().contains(PREV_KEY_PIN_THEME) && preferences().contains(KEY_PIN_THEME)) {
                // feature not available and no previous theme stored yet, so store the last pin theme
                val id = preferences().getInt(KEY_PIN_THEME, Theme.DEFAULT.id)
                ErrorLogger.log("Storing previous theme ${Theme.fromId(id)}")
                editor().putInt(PREV_KEY_PIN_THEME, id).apply()
            }

            // remove the current theme; the stored previous theme is restored once the feature is available again
            editor().remove(KEY_PIN_THEME).apply()
            return Theme.DEFAULT
        } else {
            if (preferences().contains(PREV_KEY_PIN_THEME)) {
                // feature available again, so restore the previously stored theme
                val old = preferences().getInt(PREV_KEY_PIN_THEME,Theme.DEFAULT.id)
                // When the current theme already equals the stash, only the stash is removed.
                if (preferences().getInt(KEY_PIN_THEME, Theme.DEFAULT.id) != old) {
                    ErrorLogger.log("Restoring previous theme ${Theme.fromId(old)}")
                    editor().putInt(KEY_PIN_THEME, old).apply()
                }
                editor().remove(PREV_KEY_PIN_THEME).apply()
            }

            val id = preferences().getInt(KEY_PIN_THEME, Theme.DEFAULT.id)
            return Theme.fromId(id)
        }
    }

    /** Blocks until the account manifest is loaded. */
    @WorkerThread
    fun loadAccountManifest() {
        // getTheme runs right after the assignment, so any stash or restore of the theme happens
        // as soon as the manifest loads.
        accountManifest = accountSingle.blockingGet()
        ErrorLogger.log("Current app theme: ${getTheme()}")
    }

    /** Returns true if user set night mode for the Pin theme */
    fun isDarkMode(): Boolean {
        // Reports light mode until the manifest loads, whatever is stored.
        if (!this::accountManifest.isInitialized) return false

        return AccountPolicy.hasFeature(PremiumFeature2.PIN_THEMES, accountManifest) &&
            preferences().getBoolean(KEY_DARK_MODE, false)
    }

    fun setDarkMode(value: Boolean) {
        // Must run after loadAccountManifest, because reading the unset lateinit property throws.
        // Without the feature, the call does nothing.
        if (!AccountPolicy.hasFeature(PremiumFeature2.PIN_THEMES, accountManifest)) {
            return
        }

        editor().putBoolean(KEY_DARK_MODE, value).apply()
    }

    fun setTheme(value: Theme) {
        // Same rule as setDarkMode: it must run after the manifest loads, and without the feature
        // the new theme is silently dropped.
        if (!AccountPolicy.hasFeature(PremiumFeature2.PIN_THEMES, accountManifest)) {
            return
        }

        ErrorLogger.log("Setting theme to $value")
        editor().putInt(KEY_PIN_THEME, value.id).apply()
    }

    /**
     * TESTING ONLY, removes theme from settings
     */
    @VisibleForTesting
    fun clearThemeSettings() {
        ErrorLogger.log("Clearing all theme settings")
        editor()
            .remove(KEY_DARK_MODE)
            .remove(KEY_PIN_THEME)
            .remove(PREV_KEY_PIN_THEME)
            .apply()
    }

    companion object {
        const val KEY_DARK_MODE = "pref_dark_mode"
        const val KEY_PIN_THEME = "pref_pin_theme"
        const val PREV_KEY_PIN_THEME = "prev_pref_pin_theme"
    }
}
