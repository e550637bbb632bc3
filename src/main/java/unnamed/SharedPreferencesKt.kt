package unnamed

import android.content.Context
import android.content.SharedPreferences

/** The app's default preferences file, or the named one. */
fun Context.sharedPreferences(): SharedPreferences = PreferencesHelper.sharedPreferences(this)

fun Context.sharedPreferences(name: String): SharedPreferences = PreferencesHelper.sharedPreferences(this, name)
