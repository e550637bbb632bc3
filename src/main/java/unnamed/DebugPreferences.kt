package unnamed

import android.content.Context
import com.galtetor.app.App

class DebugPreferences(private val context: Context = App.instance) {
    /**
     * Kept in the "debug-preferences" file; apply() writes to disk asynchronously.
     */
    var isShowAnalyticsToasts: Boolean
        get() = PreferenceHelpers.getBoolean(PreferenceHelpers.preferences(context, "debug-preferences"), "show-analytics-toasts")
        set(value) {
            PreferenceHelpers.preferences(context, "debug-preferences").edit().apply {
                putBoolean("show-analytics-toasts", value)
                apply()
            }
        }

    companion object
}
