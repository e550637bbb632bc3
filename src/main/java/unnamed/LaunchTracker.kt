package unnamed

import android.content.Context
import androidx.core.content.edit
import java.util.Date

/** Counts the app's launches and stamps the latest one; the front door records each launch once. */
class LaunchTracker(context: Context) {
    private val preferences = context.getSharedPreferences("launch_tracker", Context.MODE_PRIVATE)

    var currentLaunchDate: Date
        get() = Date(preferences.getLong(KEY_DATE, 0L))
        set(value) = preferences.edit { putLong(KEY_DATE, value.time) }

    var launchCount: Int
        get() = preferences.getInt(KEY_COUNT, 0)
        set(value) = preferences.edit { putInt(KEY_COUNT, value) }

    private companion object {
        const val KEY_DATE = "current_launch_date"
        const val KEY_COUNT = "launch_count"
    }
}
