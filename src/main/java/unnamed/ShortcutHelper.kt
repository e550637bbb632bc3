/*
 * Adds or removes one dynamic launcher shortcut that opens the front-door activity, and keeps one
 * pending action string in memory for callers to set, test and clear. The same string serves as
 * the shortcut id for both push and removal.
 */
package unnamed

import android.content.Context
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.galtetor.app.frontdoor.FrontDoorActivity

class ShortcutHelper(val context: Context) {
    /**
     * Holds at most one action, and each setPendingAction call replaces the previous one.
     */
    private var pendingAction: String? = null

    fun isPendingAction(action: String): Boolean {
        // Returns false after clearPendingAction, since null never equals a non-null action.
        return pendingAction == action
    }

    fun updateDeletionShortcut(enabled: Boolean) {
        // Any exception from building, pushing or removing the shortcut is logged and swallowed.
        try {
            if (enabled) {
                val shortcut = ShortcutInfoCompat.Builder(context, "deletion-warning")
                        .setShortLabel(context.getString(R.string.shortcut_suggestions))
                        .setLongLabel(context.getString(R.string.shortcut_suggestions_long))
                        .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_suggestions))
                        .setIntent(Intent(context, FrontDoorActivity::class.java).apply {
                            action = "deletion-warning"
                        })
                        .build()
                ShortcutManagerCompat.pushDynamicShortcut(context, shortcut)
            } else {
                ShortcutManagerCompat.removeDynamicShortcuts(context, listOf("deletion-warning"))
            }
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }

    }

    fun setPendingAction(action: String) {
        pendingAction = action
    }

    fun clearPendingAction() {
        pendingAction = null
    }

    companion object
}
