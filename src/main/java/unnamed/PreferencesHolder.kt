/*
 * Base class that holds a SharedPreferences instance and offers a shortcut to open its editor.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

abstract class PreferencesHolder(context: Context, val preferences: SharedPreferences) {
    fun edit(): SharedPreferences.Editor {
        return preferences.edit()
    }
}
