/*
 * Supplies the session tracker's persistence and clock. The store keeps the last activity time in
 * shared preferences and returns 0 when nothing was saved. The clock reports wall-clock
 * milliseconds.
 */
package unnamed

import android.content.Context
import androidx.core.content.edit

val sessionStore: SessionTracker.PersistenceSource = object : SessionTracker.PersistenceSource {
    override fun getLastSessionTime(context: Context): Long
            = sharedPreferences(context).getLong("session-last-activity-time", 0)

    override fun setLastSessionTime(context: Context, time: SessionTracker.TimeProvider) {
        sharedPreferences(context).edit {
            // The time is read from the provider when the edit runs, not passed in as a value.
            putLong("session-last-activity-time", time.getCurrentTime())
        }
    }
}

val timeProvider: SessionTracker.TimeProvider = object : SessionTracker.TimeProvider {
    override fun getCurrentTime(): Long = System.currentTimeMillis()
}
