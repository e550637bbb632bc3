package unnamed

import android.content.Context

/** Remembers the invite codes this device has opened. */
object InviteChecker {
    private const val PREFS = "opened_invites"

    /** True the first time [inviteCode] is opened here. */
    fun check(inviteCode: String?, context: Context): Boolean {
        if (inviteCode.isNullOrBlank()) return false
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getBoolean(inviteCode, false)) return false
        prefs.edit().putBoolean(inviteCode, true).apply()
        return true
    }
}
