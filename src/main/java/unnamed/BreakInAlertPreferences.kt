/*
 * Stores one Boolean, the break-in alert switch, under a single key. It reads as false when the
 * key has never been written.
 */
package unnamed

import android.content.Context

class BreakInAlertPreferences(context: Context) : BasePreferences(context) {
    companion object {
        const val PREF_NAME_BREAK_IN_ALERT = "pref_breakin_alert"
    }

    var isBreakInAlertEnabled: Boolean
        get() = preferences().getBoolean(PREF_NAME_BREAK_IN_ALERT, false)
        /**
         * Writes the same key the getter reads.
         */
        set(status) = editor()
            .putBoolean(PREF_NAME_BREAK_IN_ALERT, status)
            .apply()
}
