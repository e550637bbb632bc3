/*
 * The first call to getMigrationTime records the current time in seconds, and every later call
 * returns that same stored value.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.TimeUnit

class MigrationTimeStore(private val context: Context) {

    private val prefs by lazy { createPrefs() }

    @Synchronized
    fun getMigrationTime(): Long {
        // Synchronized, so two threads cannot both find the key missing and store different times;
        // commit writes before the read below.
        if (!prefs.contains(KEY_MIGRATION_TIME)) {
            val millis = System.currentTimeMillis()
            val seconds = TimeUnit.MILLISECONDS.toSeconds(millis)

            prefs.edit().apply {
                putLong(KEY_MIGRATION_TIME, seconds)
                commit()
            }
        }

        val seconds = prefs.getLong(KEY_MIGRATION_TIME, -1)
        // -1 is the default when the key is absent, so a missing value and any non-positive value
        // both throw.
        if (seconds <= 0) {
            throw IllegalStateException("Unable to get migration time")
        }
        return seconds
    }

    companion object {
        private fun MigrationTimeStore.createPrefs(): SharedPreferences =
            context.sharedPreferences(FILE_NAME)

        private const val KEY_MIGRATION_TIME = "migration_time"
        private const val FILE_NAME = "rewrite_migration_preferences"
    }
}
