package unnamed

import android.content.Context
import android.content.SharedPreferences

/** Access to the app's shared preferences files. */
object PreferencesHelper {

    /** The app's default preferences file. */
    @JvmStatic fun sharedPreferences(context: Context): SharedPreferences =
        sharedPreferences(context, context.packageName + "_preferences")

    @JvmStatic fun sharedPreferences(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @JvmStatic fun getBoolean(prefs: SharedPreferences, key: String): Boolean = prefs.getBoolean(key, false)

    @JvmStatic fun hasKey(prefs: SharedPreferences, key: String): Boolean = prefs.contains(key)
}
