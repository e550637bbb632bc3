package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * A null file name selects the default preferences file.
 */
fun Context.sharedPreferences(file: String? = null): SharedPreferences =
    if (file == null) PreferenceManager.getDefaultSharedPreferences(this)!!
    else getSharedPreferences(file, Context.MODE_PRIVATE)!!

fun SharedPreferences.getBoolean(key: String): Boolean = getBoolean(key, false)

fun SharedPreferences.getInt(key: String): Int = getInt(key, 0)

fun SharedPreferences.getLong(key: String): Long = getLong(key, 0)

fun SharedPreferences.getString(key: String): String? = getString(key, null)

/**
 * A missing set reads as empty rather than null.
 */
fun SharedPreferences.getStringSet(key: String): Set<String> = getStringSet(key, null) ?: setOf()
