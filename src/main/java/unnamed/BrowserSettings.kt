package unnamed

import android.content.Context

/** The private browser's settings, kept in their own preferences file. */
class BrowserSettings(context: Context) {
    private val preferences = context.getSharedPreferences("browser_settings", Context.MODE_PRIVATE)

    var isPrivacyEnabled: Boolean
        get() = preferences.getBoolean("privacy_enabled", false)
        set(value) = preferences.edit().putBoolean("privacy_enabled", value).apply()
}
