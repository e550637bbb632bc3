/*
 * Shared-preferences helpers: the Context extensions open the default file when no name is given,
 * and the single-argument getters fill in fixed defaults of false, 0, null or an empty set.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The !! turns a platform null into a NullPointerException here instead of at the caller.
 */
fun Context.sharedPreferences(file: String? = null): SharedPreferences =
    if (file == null) PreferenceManager.getDefaultSharedPreferences(this)!!
    else getSharedPreferences(file, Context.MODE_PRIVATE)!!

/** The same, for the callers that pass the context. */
@JvmName("sharedPreferencesOf")
fun sharedPreferences(context: Context, file: String? = null): SharedPreferences = context.sharedPreferences(file)

fun SharedPreferences.getBoolean(key: String): Boolean = getBoolean(key, false)

fun SharedPreferences.getInt(key: String): Int = getInt(key, 0)

fun SharedPreferences.getLong(key: String): Long = getLong(key, 0)

fun SharedPreferences.getString(key: String): String? = getString(key, null)

/**
 * A missing key or a stored null both yield an empty set, never null.
 */
fun SharedPreferences.getStringSet(key: String): Set<String> = getStringSet(key, null) ?: setOf()

/** Access to the app's shared preferences files. */
object PreferencesHelper {

    /** The app's default preferences file. */
    @JvmStatic fun sharedPreferences(context: Context): SharedPreferences =
        sharedPreferences(context, context.packageName + "_preferences")

    @JvmStatic fun sharedPreferences(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @JvmStatic fun getBoolean(prefs: SharedPreferences, key: String): Boolean = prefs.getBoolean(key, false)

    // Unlike getBoolean, which returns false for a missing key, contains tells a stored false
    // apart from no entry.
    @JvmStatic fun hasKey(prefs: SharedPreferences, key: String): Boolean = prefs.contains(key)
}
