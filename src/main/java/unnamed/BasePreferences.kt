package unnamed

import android.content.Context
import android.content.SharedPreferences

/** Settings kept in the app's default preferences file. */
abstract class BasePreferences(private val context: Context) {
    fun preferences(): SharedPreferences = context.sharedPreferences()

    fun editor(): SharedPreferences.Editor = preferences().edit()
}
