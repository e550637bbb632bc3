/*
 * Stores an enum under a key by its name, returning the editor for chaining.
 */
package unnamed

import android.content.SharedPreferences

fun <T : Enum<T>> SharedPreferences.Editor.putEnum(key: String, value: T): SharedPreferences.Editor
        = apply { putString(key, value.name) }
