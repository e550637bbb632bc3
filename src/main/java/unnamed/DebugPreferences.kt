/*
 * Exposes a debug flag for showing analytics toasts, stored as a boolean in the
 * "debug-preferences" shared preferences file and written asynchronously through apply.
 */
package unnamed

import android.content.Context
import com.galtetor.app.App

class DebugPreferences(private val context: Context = App.instance) {
    var isShowAnalyticsToasts: Boolean
        get() = PreferencesHelper.getBoolean(PreferencesHelper.sharedPreferences(context, "debug-preferences"), "show-analytics-toasts")
        set(value) {
            PreferencesHelper.sharedPreferences(context, "debug-preferences").edit()
                .putBoolean("show-analytics-toasts", value)
                .apply()
        }

    companion object
}
